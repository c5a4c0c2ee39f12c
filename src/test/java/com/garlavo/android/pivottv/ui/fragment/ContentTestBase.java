package com.garlavo.android.pivottv.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.garlavo.android.pivottv.AppHost;
import com.garlavo.android.pivottv.ui.player.PlayerFragment;
import com.garlavo.android.pivottv.ui.widget.HorizontalListView;

import org.robolectric.RuntimeEnvironment;

/**
 * What the phone and tablet tests of the Home, Videos, detail and search screens do alike: start
 * the app signed in and act on its screens as a user would.
 */
abstract class ContentTestBase {

    protected AppHost mHost;

    protected AppHost launchSignedIn() throws Exception {
        mHost = AppHost.launchSignedIn();
        return mHost;
    }

    /** Runs until the player plays the sequence's stream, signed by the server. */
    protected void assertPlaying(PlayerFragment player, String sequence) {
        assertTrue(player.getVideoParams().getProgramId() + " playing " + player.isPlaying(),
                mHost.runUntil(() -> player.isPlaying()
                && sequence.equals(player.getVideoParams().getProgramId()), 10000));
        String url = player.getVideoParams().getVideoUrl();
        assertTrue(url, url.startsWith("http://localhost:18080/media/vod/" + sequence + ".m3u8?"));
        assertTrue(url, url.contains("hdnts="));
    }

    /** The carousel's current page (laid out at its place, whether or not scrolled to yet). */
    protected static View page(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return child;
            }
        }
        throw new AssertionError("No page " + pager.getCurrentItem());
    }

    protected void swipeTo(ViewPager pager, int item) {
        pager.setCurrentItem(item, false);
        mHost.run(100);
    }

    protected void clickText(View root, String text) {
        View view = AppHost.findText(root, text);
        if (view == null) {
            throw new AssertionError("No " + text + " in " + AppHost.texts(root));
        }
        view.performClick();
        mHost.run(100);
    }

    /** Clicks a view that opens a link in the browser and checks the browser is asked for it. */
    protected void assertOpensLink(View view, String url) {
        view.performClick();
        Intent intent = mHost.takeOutsideIntent();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    protected static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps the list's item at the child index as a finger would. */
    protected void tap(HorizontalListView list, int child) {
        View item = list.getChildAt(child);
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        mHost.run(100);
    }
}
