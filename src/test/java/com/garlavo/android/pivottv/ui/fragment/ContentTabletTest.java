/*
 * Robolectric tests drive the tablet layout through Home, the Videos tab and the series detail
 * panel, against a local server whose content is checked by fixed counts and titles. The @Config
 * qualifiers fix a 1280x800 landscape mdpi screen. Each test launches signed in and polls with
 * host.runUntil for up to 10 seconds before asserting on anything loaded asynchronously, then taps
 * rows by position. The series tests find the inline PlayerFragment as a child of the fragment in
 * main_content. pickSeason and assertPlayingInline use the inherited mHost rather than a local
 * host.
 */
package com.garlavo.android.pivottv.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.android.pivottv.AppHost;
import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.ui.activity.DetailActivity;
import com.garlavo.android.pivottv.ui.activity.PlayerActivity;
import com.garlavo.android.pivottv.ui.player.PlayerFragment;
import com.garlavo.android.pivottv.ui.player.PlayerJobs;
import com.garlavo.android.pivottv.ui.widget.HorizontalListView;
import com.garlavo.common.widget.LoadingView;
import com.garlavo.media.control.impl.CommonVideoController;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tablet: Home with its ad and on-demand row, Videos in two rows, and the detail panels with the
 * inline player (search is shared), from the app's start signed in with the preview account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
public class ContentTabletTest extends ContentTestBase {

    @Test
    public void homeShowsTheCarouselTheAdAndTheOnDemandRow() throws Exception {
        AppHost host = launchSignedIn();
        // The carousel is taken before the waits and only checked at the end, once the home data
        // is in.
        ViewPager pager = homeCarousel();
        HorizontalListView row = host.top().findViewById(R.id.fragment_home_list_view);
        ImageView ad = host.top().findViewById(R.id.fragment_home_ad);
        // The ad shows the app's placeholder (128 px wide) until the server's image (64 px) is in.
        assertTrue(host.runUntil(() -> row.getChildCount() > 0 && ad.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ad.getDrawable()).getBitmap().getWidth() == 64, 10000));
        // The documents of the home category; the ad is the server's image and opens its link.
        assertEquals(5, row.getAdapter().getCount());
        // The link is the local server's own page, so the ad's target comes from the server's
        // response.
        assertOpensLink(ad, "http://localhost:18080/pages/ad.html");

        // Runs after the wait above, so the carousel's pages have had time to load.
        assertEveryPageShowsItsPoster(pager);
    }

    @Test
    public void aHomeRowItemOpensItsDetailPanelAndPlays() throws Exception {
        AppHost host = launchSignedIn();
        HorizontalListView row = host.top().findViewById(R.id.fragment_home_list_view);
        // tap addresses a laid-out child by position, so the row must have children before it is
        // tapped.
        assertTrue(host.runUntil(() -> row.getChildCount() > 0, 10000));

        // Position 2 is the third document, whose detail and stream are checked below ("The Long
        // Table", program 1003).
        tap(row, 2);
        // Waits until the top activity is a DetailActivity. On the home row's path the watch
        // button then leads to a player screen, unlike the series path below.
        host.runUntil(DetailActivity.class);
        assertTrue(AppHost.texts(host.top().getWindow().getDecorView()).containsAll(Arrays.asList(
                "The Long Table", "Twelve neighbours cook one dinner together and talk until morning.")));
        // This is the detail panel's watch button; the id is used as it stands in R.
        host.click(R.id.fargment_on_demand_detail_features_watch_btn);
        assertPlayerScreen("1003");
    }

    @Test
    public void videosShowsTwoRowsAndASeriesPlaysItsEpisodesInline() throws Exception {
        AppHost host = launchSignedIn();
        host.openTab("videos");
        HorizontalListView features = host.top().findViewById(R.id.fragment_on_demand_features_content);
        HorizontalListView series = host.top().findViewById(R.id.fragment_on_demand_series_content);
        assertTrue(host.runUntil(() -> features.getChildCount() > 0 && series.getChildCount() > 0, 10000));
        // The features row holds 6 items and the series row 3, as the local server returns them.
        assertEquals(6, features.getAdapter().getCount());
        assertEquals(3, series.getAdapter().getCount());

        // Position 0 is the series whose three episodes are checked below.
        tap(series, 0);
        DetailActivity detail = host.runUntil(DetailActivity.class);
        // titles reads this list's laid-out children, so it needs the wait below before it returns
        // anything.
        ListView episodes = detail.findViewById(R.id.comp_videos_view_related_list_view);
        assertTrue(host.runUntil(() -> episodes.getChildCount() > 0, 10000));
        assertEquals(Arrays.asList("Episode 1 - Arrival", "Episode 2 - Low Tide", "Episode 3 - The Lighthouse"),
                titles(episodes));
        // The first episode plays in the panel's own player, with no player screen.
        assertPlayingInline(detail, "1013");
        // While an episode plays, the cover over the player is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.comp_videos_cover_view).getVisibility());

        // performItemClick takes the view, position and id; here the id simply repeats the
        // position.
        episodes.performItemClick(episodes.getChildAt(1), 1, 1);
        assertPlayingInline(detail, "1014");
        TextView title = detail.findViewById(R.id.fragment_on_demand_series_title);
        assertEquals("Episode 2 - Low Tide", title.getText().toString());
        // The episode switch stays on the detail page and never opens the player screen.
        assertFalse(host.top() instanceof PlayerActivity);

        // Full screen hides the header; back leaves full screen and stays on the page.
        CommonVideoController controller = PlayerJobs.controller(host);
        // The header is looked up once and reused, so its visibility can be compared before and
        // after full screen.
        View header = detail.findViewById(R.id.main_header_view);
        host.click(R.id.m_full_screen);
        assertTrue(controller.isFullScreen());
        assertEquals(View.GONE, header.getVisibility());
        // Back is sent to the detail activity directly, so it is the page's own back handling that
        // leaves full screen.
        detail.onBackPressed();
        assertFalse(controller.isFullScreen());
        assertEquals(View.VISIBLE, header.getVisibility());
        // Reference equality shows the same activity instance is still on top, not a new or
        // recreated one.
        assertTrue(host.top() == detail);
        // At the end of the hour-long media the page covers its player; another episode plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        // Advancing the looper clock by 61 minutes passes the end of the hour-long media, and this
        // short run lets the resulting callbacks update the views.
        host.run(100);
        View cover = detail.findViewById(R.id.comp_videos_cover_view);
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertFalse(controller.isPlaying());
        // Picking the third episode after the media has ended starts a new player and hides the
        // cover again.
        episodes.performItemClick(episodes.getChildAt(2), 2, 2);
        assertPlayingInline(detail, "1015");
        assertEquals(View.GONE, cover.getVisibility());

        // Position 1 is the second entry of the season popup, which is zero-based.
        pickSeason(1);
        assertTrue(host.runUntil(() -> titles(episodes).equals(
                Arrays.asList("Episode 1 - Return", "Episode 2 - Open Water")), 10000));
        TextView season = detail.findViewById(R.id.comp_videos_view_related);
        assertEquals("Season 2", season.getText().toString());
    }

    @Test
    public void aSeriesPanelRetriesTheChosenSeasonSaysWhenOneIsEmptyAndIsMadeAgain() throws Exception {
        AppHost host = launchSignedIn();
        host.openTab("videos");
        HorizontalListView series = host.top().findViewById(R.id.fragment_on_demand_series_content);
        assertTrue(host.runUntil(() -> series.getChildCount() > 0, 10000));
        tap(series, 0);
        DetailActivity detail = host.runUntil(DetailActivity.class);
        ListView episodes = detail.findViewById(R.id.comp_videos_view_related_list_view);
        LoadingView loading = detail.findViewById(R.id.comp_videos_view_series_loading);
        TextView season = detail.findViewById(R.id.comp_videos_view_related);
        assertTrue(host.runUntil(() -> episodes.getChildCount() > 0, 10000));

        // Season 2 fails to load while offline; its retry loads Season 2, not the first season.
        LocalServer.stop();
        // The server is stopped before the pick so that the season request fails and the retry
        // view appears.
        pickSeason(1);
        assertTrue(host.runUntil(() -> loading.getRetryView().isShown(), 10000));
        // The server is restarted before the retry so the retry can succeed. The expected titles
        // differ from Season 1's, which proves the retry asked for Season 2.
        LocalServer.start();
        loading.getRetryView().performClick();
        assertTrue(host.runUntil(() -> titles(episodes).equals(
                Arrays.asList("Episode 1 - Return", "Episode 2 - Open Water")), 10000));
        assertEquals("Season 2", season.getText().toString());

        // Season 3 has no episodes yet: the panel says so, with no retry.
        pickSeason(2);
        // An empty season shows the error message view, not the retry view.
        assertTrue(host.runUntil(() -> loading.getErrorMessageView().isShown(), 10000));
        // The message must be the no-retry string resource, resolved through the current top
        // activity.
        assertEquals(host.top().getString(R.string.VIDEOS_NOT_FOUND_NO_RETRY),
                loading.getErrorMessageView().getText().toString());
        assertFalse(loading.getRetryView().isShown());

        // Made again after a rotation, the page shows the same series.
        host.recreateTop();
        // The list is looked up again because the recreated activity has new views. The expected
        // titles are the first season's, not the Season 3 chosen before the rotation.
        ListView again = host.top().findViewById(R.id.comp_videos_view_related_list_view);
        assertTrue(host.runUntil(() -> titles(again).equals(Arrays.asList(
                "Episode 1 - Arrival", "Episode 2 - Low Tide", "Episode 3 - The Lighthouse")), 10000));
    }

    /**
     * Opens the season popup from the series container, then clicks the row at the zero-based
     * position. getChildAt needs that row to be laid out in the popup's list.
     */
    private void pickSeason(int position) {
        mHost.click(R.id.comp_videos_view_series_container);
        ListView seasons = popup().findViewById(R.id.comp_on_demand_detail_series_list);
        seasons.performItemClick(seasons.getChildAt(position), position, position);
    }

    /** Runs until the detail panel's own player plays the sequence's stream. */
    private void assertPlayingInline(FragmentActivity detail, String sequence) {
        // The panel is looked up once. The player inside it is looked up on every poll, because a
        // new player replaces the old one for each episode, so a held reference would point at an
        // earlier episode's player.
        Fragment panel = detail.getSupportFragmentManager().findFragmentById(R.id.main_content);
        // The panel makes a new player for each episode.
        assertTrue(mHost.runUntil(() -> {
            PlayerFragment player = (PlayerFragment) panel.getChildFragmentManager()
                    .findFragmentById(R.id.comp_videos_view);
            // A null player covers the moment between one episode's player and the next.
            return player != null && sequence.equals(player.getVideoParams().getProgramId());
        }, 10000));
        // The player is looked up again after the wait, so assertPlaying gets the one that matched
        // the sequence.
        assertPlaying((PlayerFragment) panel.getChildFragmentManager()
                .findFragmentById(R.id.comp_videos_view), sequence);
    }

    /** The episode titles of the panel's list. */
    private static List<String> titles(ListView episodes) {
        List<String> titles = new ArrayList<>();
        // Only laid-out children are read, so rows scrolled out of view would be left out.
        for (int i = 0; i < episodes.getChildCount(); i++) {
            titles.add(((TextView) episodes.getChildAt(i).findViewById(R.id.item_videos_view_holder_name))
                    .getText().toString());
        }
        return titles;
    }
}
