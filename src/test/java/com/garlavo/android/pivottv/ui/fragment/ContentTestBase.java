/*
 * Shared steps for the phone and tablet content tests, all run through one AppHost that
 * launchSignedIn starts and keeps in mHost. Every helper acts on mHost, so a test must call
 * launchSignedIn before any of them or it fails on a null host. The one test here drives the
 * search screen with a blank keyword, a keyword with no match and one with matches, then opens the
 * first result's detail screen. The carousel helpers find the current page by where it is laid
 * out, and the player helpers poll the player fragment's state for up to ten seconds.
 */
package com.garlavo.android.pivottv.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlavo.android.pivottv.AppHost;
import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.ui.activity.DetailActivity;
import com.garlavo.android.pivottv.ui.activity.PlayerActivity;
import com.garlavo.android.pivottv.ui.activity.SearchActivity;
import com.garlavo.android.pivottv.ui.player.PlayerFragment;
import com.garlavo.android.pivottv.ui.widget.HorizontalListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * What the phone and tablet tests of the Home, Videos, detail and search screens do alike: the
 * search job, and the steps that start the app signed in and act on its screens as a user would.
 */
public abstract class ContentTestBase {

    /**
     * Null until launchSignedIn runs; every protected helper below reads it.
     */
    protected AppHost mHost;

    protected AppHost launchSignedIn() throws Exception {
        mHost = AppHost.launchSignedIn();
        return mHost;
    }

    @Test
    public void searchWarnsOnNoKeywordSaysNoMatchAndFindsTheDocuments() throws Exception {
        AppHost host = launchSignedIn();
        host.click(R.id.main_header_view_right_btn_search);
        host.runUntil(SearchActivity.class);
        TextView title = host.top().findViewById(R.id.fragment_search_title);
        HorizontalListView results = host.top().findViewById(R.id.fragment_search_horizontal_list_view);

        // Two spaces count as no keyword: the title switches to the warning string and no search
        // is made.
        host.type(R.id.fragment_search_key, "  ");
        host.click(R.id.fragment_search_button);
        assertEquals(host.top().getString(R.string.FRAGMENT_SEARCH_TITLE_TIPS_WAR), title.getText().toString());

        host.type(R.id.fragment_search_key, "volcano");
        host.click(R.id.fragment_search_button);
        String noResult = host.top().getString(R.string.FRAGMENT_SEARCH_NO_RESULT);
        View screen = host.top().getWindow().getDecorView();
        // The no-match text may be drawn anywhere in the window, so the whole decor view's texts
        // are polled for up to 10000 ms.
        assertTrue(host.runUntil(() -> AppHost.texts(screen).contains(noResult), 10000));

        host.type(R.id.fragment_search_key, "harbor");
        host.click(R.id.fragment_search_button);
        // The results arrive from the server, so this waits until the list has at least one child
        // before reading the title.
        assertTrue(host.runUntil(() -> results.getChildCount() > 0, 10000));
        assertEquals("Results for \"harbor\"", title.getText().toString());
        assertFalse(AppHost.texts(screen).contains(noResult));
        // The documents whose name or description holds the keyword.
        assertEquals(Arrays.asList("First Look: Harbor Lights", "Episode 1 - Arrival", "Episode 1 - Return"),
                AppHost.texts(results));

        // tap goes through mHost, which launchSignedIn set to this same host.
        tap(results, 0);
        host.runUntil(DetailActivity.class);
        assertTrue(AppHost.texts(host.top().getWindow().getDecorView()).contains(
                "A preview of the new drama series set in a fishing town."));
    }

    /** Runs until the player screen plays the sequence's stream. */
    protected void assertPlayerScreen(String sequence) {
        PlayerActivity player = mHost.runUntil(PlayerActivity.class);
        // The player fragment lives in the activity's player_fragment_holder, so it is looked up
        // there and not by tag.
        assertPlaying((PlayerFragment) player.getSupportFragmentManager()
                .findFragmentById(R.id.player_fragment_holder), sequence);
    }

    /** Runs until the player plays the sequence's stream, signed by the server. */
    protected void assertPlaying(PlayerFragment player, String sequence) {
        // Java builds the failure message before runUntil runs, so it shows the programme id and
        // playing state from before the wait, not from when it timed out.
        assertTrue(player.getVideoParams().getProgramId() + " playing " + player.isPlaying(),
                mHost.runUntil(() -> player.isPlaying()
                && sequence.equals(player.getVideoParams().getProgramId()), 10000));
        String url = player.getVideoParams().getVideoUrl();
        // The stream must be the sequence's HLS playlist on the local server, followed by a query
        // string.
        assertTrue(url, url.startsWith("http://localhost:18080/media/vod/" + sequence + ".m3u8?"));
        // The query must carry an hdnts token.
        assertTrue(url, url.contains("hdnts="));
    }

    /** Runs until the home carousel shows a dot for each of its four pages and its first page. */
    protected ViewPager homeCarousel() {
        ViewPager pager = mHost.top().findViewById(R.id.fragment_home_view_page);
        ViewGroup dots = mHost.top().findViewById(R.id.comp_featured_program_indicator);
        // The dots are added once the featured list loads, so the wait ends on the first dot;
        // exactly four are expected after that.
        assertTrue(mHost.runUntil(() -> dots.getChildCount() > 0, 10000));
        assertEquals(4, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(AppHost.texts(page(pager)).contains("City Lights Tonight"));
        return pager;
    }

    /** The carousel's current page (laid out at its place, whether or not scrolled to yet). */
    protected static View page(ViewPager pager) {
        // A ViewPager's children are not kept in page order, so each one is checked by position:
        // page n sits at left n × width, e.g. width 720 and current item 2 give left 1440.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return child;
            }
        }
        // Reached when no child is laid out at the current item's place, such as before the pager
        // has laid out that page.
        throw new AssertionError("No page " + pager.getCurrentItem());
    }

    /**
     * Swipes the carousel page by page past its last poster (its pages repeat the four posters)
     * and checks that each page's poster is drawn where the pager shows it.
     */
    protected void assertEveryPageShowsItsPoster(ViewPager pager) {
        String watch = mHost.top().getString(R.string.WATCH);
        List<List<String>> posters = Arrays.asList(
                Arrays.asList("City Lights Tonight", "A night out across the city, from the first show to the last train home.", watch),
                Arrays.asList("Mountain Rescue", "A volunteer team climbs into a storm to bring two hikers down.", watch),
                Arrays.asList("Harvest Moon Special", "The autumn concert, recorded live under the full moon.", watch),
                Arrays.asList("Everything about the channel, its shows and its people.", mHost.top().getString(R.string.OTHER)));
        // Items 0 to 8 are nine pages, and item % 4 picks the expected poster, so items 4 and 8
        // must show the first poster again; e.g. item 6 expects "Harvest Moon Special".
        for (int item = 0; item <= 8; item++) {
            swipeTo(pager, item);
            // swipeTo jumps without animation, so the scroll must already be exactly item × width,
            // e.g. 3 × 720 = 2160.
            assertEquals(item * pager.getWidth(), pager.getScrollX());
            assertEquals("page " + item, posters.get(item % 4), AppHost.texts(page(pager)));
        }
    }

    protected void swipeTo(ViewPager pager, int item) {
        // false turns off the smooth scroll, and the 100 ms run lets the pager lay out the pages
        // around the new item.
        pager.setCurrentItem(item, false);
        mHost.run(100);
    }

    /** Clicks a view that opens a link in the browser and checks the browser is asked for it. */
    protected void assertOpensLink(View view, String url) {
        view.performClick();
        // The link goes to an app outside this one, so its intent is taken from the host instead
        // of starting a screen.
        Intent intent = mHost.takeOutsideIntent();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    protected static View popup() {
        // Robolectric records the most recent popup window the application showed; this returns
        // its content view, and fails if none was shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps the list's item at the child index as a finger would. */
    protected void tap(HorizontalListView list, int child) {
        View item = list.getChildAt(child);
        // The tap lands at the item's centre in the list's coordinates, e.g. left 200 and width
        // 100 give x 250.
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Both events share the same down time and the up comes 50 ms later at the same point, so
        // the list sees a tap, not a scroll.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the click handlers and any screen start they queue run.
        mHost.run(100);
    }
}
