package com.garlavo.android.pivottv.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.android.pivottv.AppHost;
import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.ui.activity.DetailActivity;
import com.garlavo.android.pivottv.ui.activity.PlayerActivity;
import com.garlavo.android.pivottv.ui.activity.SearchActivity;
import com.garlavo.android.pivottv.ui.player.PlayerFragment;
import com.garlavo.android.pivottv.ui.widget.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tablet: Home with its ad and on-demand row, Videos in two rows, the detail panels with the
 * inline player, and search, from the app's start signed in with the preview account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
public class ContentTabletTest extends ContentTestBase {

    @Test
    public void homeShowsTheCarouselTheAdAndTheOnDemandRow() throws Exception {
        AppHost host = launchSignedIn();
        ViewPager pager = host.top().findViewById(R.id.fragment_home_view_page);
        ViewGroup dots = host.top().findViewById(R.id.comp_featured_program_indicator);
        HorizontalListView row = host.top().findViewById(R.id.fragment_home_list_view);
        ImageView ad = host.top().findViewById(R.id.fragment_home_ad);
        assertTrue(host.runUntil(() -> dots.getChildCount() > 0 && row.getChildCount() > 0
                && ad.getDrawable() instanceof BitmapDrawable, 10000));
        assertEquals(4, dots.getChildCount());
        assertTrue(AppHost.texts(page(pager)).contains("City Lights Tonight"));
        // The documents of the home category; the ad is the server's image and opens its link.
        assertEquals(5, row.getAdapter().getCount());
        assertEquals(64, ((BitmapDrawable) ad.getDrawable()).getBitmap().getWidth());
        assertOpensLink(ad, "http://localhost:18080/pages/ad.html");

        swipeTo(pager, 1);
        clickText(page(pager), "Watch");
        assertPlayerScreen("1002");
    }

    @Test
    public void aHomeRowItemOpensItsDetailPanelAndPlays() throws Exception {
        AppHost host = launchSignedIn();
        HorizontalListView row = host.top().findViewById(R.id.fragment_home_list_view);
        assertTrue(host.runUntil(() -> row.getChildCount() > 0, 10000));

        tap(row, 2);
        host.runUntil(DetailActivity.class);
        assertTrue(AppHost.texts(host.top().getWindow().getDecorView()).containsAll(Arrays.asList(
                "The Long Table", "Twelve neighbours cook one dinner together and talk until morning.")));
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
        assertEquals(6, features.getAdapter().getCount());
        assertEquals(3, series.getAdapter().getCount());

        tap(series, 0);
        DetailActivity detail = host.runUntil(DetailActivity.class);
        ListView episodes = detail.findViewById(R.id.comp_videos_view_related_list_view);
        assertTrue(host.runUntil(() -> episodes.getChildCount() > 0, 10000));
        assertEquals(Arrays.asList("Episode 1 - Arrival", "Episode 2 - Low Tide", "Episode 3 - The Lighthouse"),
                titles(episodes));
        // The first episode plays in the panel's own player, with no player screen.
        assertPlayingInline(detail, "1013");
        assertEquals(View.GONE, detail.findViewById(R.id.comp_videos_cover_view).getVisibility());

        episodes.performItemClick(episodes.getChildAt(1), 1, 1);
        assertPlayingInline(detail, "1014");
        TextView title = detail.findViewById(R.id.fragment_on_demand_series_title);
        assertEquals("Episode 2 - Low Tide", title.getText().toString());
        assertFalse(host.top() instanceof PlayerActivity);

        host.click(R.id.comp_videos_view_series_container);
        ListView seasons = popup().findViewById(R.id.comp_on_demand_detail_series_list);
        seasons.performItemClick(seasons.getChildAt(1), 1, 1);
        assertTrue(host.runUntil(() -> titles(episodes).equals(
                Arrays.asList("Episode 1 - Return", "Episode 2 - Open Water")), 10000));
        TextView season = detail.findViewById(R.id.comp_videos_view_related);
        assertEquals("Season 2", season.getText().toString());
    }

    @Test
    public void searchWarnsOnNoKeywordSaysNoMatchAndFindsTheDocuments() throws Exception {
        AppHost host = launchSignedIn();
        host.click(R.id.main_header_view_right_btn_search);
        host.runUntil(SearchActivity.class);
        TextView title = host.top().findViewById(R.id.fragment_search_title);
        HorizontalListView results = host.top().findViewById(R.id.fragment_search_horizontal_list_view);
        View screen = host.top().getWindow().getDecorView();

        host.click(R.id.fragment_search_button);
        assertEquals(host.top().getString(R.string.FRAGMENT_SEARCH_TITLE_TIPS_WAR), title.getText().toString());

        host.type(R.id.fragment_search_key, "volcano");
        host.click(R.id.fragment_search_button);
        String noResult = host.top().getString(R.string.FRAGMENT_SEARCH_NO_RESULT);
        assertTrue(host.runUntil(() -> AppHost.texts(screen).contains(noResult), 10000));

        host.type(R.id.fragment_search_key, "kitchen");
        host.click(R.id.fragment_search_button);
        assertTrue(host.runUntil(() -> results.getChildCount() > 0, 10000));
        assertEquals(Arrays.asList("Meet the Chefs"), AppHost.texts(results));

        tap(results, 0);
        host.runUntil(DetailActivity.class);
        assertTrue(AppHost.texts(host.top().getWindow().getDecorView()).contains(
                "The hosts of Open Kitchen introduce themselves."));
    }

    /** Runs until the player screen plays the sequence's stream. */
    private void assertPlayerScreen(String sequence) {
        PlayerActivity player = mHost.runUntil(PlayerActivity.class);
        assertPlaying((PlayerFragment) player.getSupportFragmentManager()
                .findFragmentById(R.id.player_fragment_holder), sequence);
    }

    /** Runs until the detail panel's own player plays the sequence's stream. */
    private void assertPlayingInline(FragmentActivity detail, String sequence) {
        Fragment panel = detail.getSupportFragmentManager().findFragmentById(R.id.main_content);
        // The panel makes a new player for each episode.
        assertTrue(mHost.runUntil(() -> {
            PlayerFragment player = (PlayerFragment) panel.getChildFragmentManager()
                    .findFragmentById(R.id.comp_videos_view);
            return player != null && sequence.equals(player.getVideoParams().getProgramId());
        }, 10000));
        assertPlaying((PlayerFragment) panel.getChildFragmentManager()
                .findFragmentById(R.id.comp_videos_view), sequence);
    }

    /** The episode titles of the panel's list. */
    private static List<String> titles(ListView episodes) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < episodes.getChildCount(); i++) {
            titles.add(((TextView) episodes.getChildAt(i).findViewById(R.id.item_videos_view_holder_name))
                    .getText().toString());
        }
        return titles;
    }
}
