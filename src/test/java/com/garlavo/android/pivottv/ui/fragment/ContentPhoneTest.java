/*
 * Runs the phone-sized content checks on the ContentTestBase helpers, each test starting the app
 * signed in. AppHost drives the screens, and runUntil waits on conditions that hold once data from
 * the local server has loaded. The tests cover the home carousel turning by itself with its
 * indicator dots, a home entry that opens a link, and the Videos selector switching between
 * features and series. They end on a series's detail screen, where seasons switch the episode list
 * and an episode opens the player screen.
 */
package com.garlavo.android.pivottv.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.android.pivottv.AppHost;
import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.ui.activity.DetailActivity;
import com.garlavo.android.pivottv.ui.widget.HorizontalListView;
import com.garlavo.android.pivottv.util.SettingsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * Phone: Home, Videos and the detail screen (search is shared), from the app's start signed in
 * with the local server's preview account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContentPhoneTest extends ContentTestBase {

    @Test
    public void homeCarouselShowsItsIndicatorAndAdvances() throws Exception {
        AppHost host = launchSignedIn();
        ViewPager pager = homeCarousel();
        // The indicator has one child per page, and the selected child marks the current page.
        ViewGroup dots = host.top().findViewById(R.id.comp_featured_program_indicator);
        // The carousel's own timer turns the first page after ten seconds.
        assertTrue(host.runUntil(() -> pager.getCurrentItem() == 1, 15000));
        assertTrue(dots.getChildAt(1).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());
        // The second page's own views must show its title, which may arrive after the page turns.
        assertTrue(host.runUntil(() -> AppHost.texts(page(pager)).contains("Mountain Rescue"), 10000));

        assertEveryPageShowsItsPoster(pager);
        // From page 8 the next turn goes back to the second poster's page, laid out at page 9 before.
        assertTrue(host.runUntil(() -> pager.getCurrentItem() == 1, 10000));
        // The page is checked again on its second showing, after the wrap-around turn.
        assertTrue(AppHost.texts(page(pager)).contains("Mountain Rescue"));
    }

    @Test
    public void otherOpensTheLinkOfAnEntryWithNoProgram() throws Exception {
        AppHost host = launchSignedIn();
        // The adapter is set only once the home data is in, so the swipe below waits for it.
        ViewPager pager = host.top().findViewById(R.id.fragment_home_view_page);
        assertTrue(host.runUntil(() -> pager.getAdapter() != null, 10000));

        // An entry with a link and no program opens the link.
        swipeTo(pager, 3);
        // Page 3 is the entry with a link and no program. Tapping its OTHER label must open the
        // local server's about page.
        assertOpensLink(AppHost.findText(page(pager), host.top().getString(R.string.OTHER)),
                "http://localhost:18080/pages/about.html");
    }

    @Test
    public void videosSwitchesToSeriesAndASeriesShowsSeasonsAndEpisodes() throws Exception {
        AppHost host = launchSignedIn();
        host.openTab("videos");
        HorizontalListView list = host.top().findViewById(R.id.fragment_on_demand_horizontal_content);
        TextView selector = host.top().findViewById(R.id.fragment_on_demand_selector);
        // Each selector click opens a popup, and the container picked in it sets both the title
        // and the stored type.
        host.click(R.id.fragment_on_demand_selector);
        popup().findViewById(R.id.comp_on_demand_drop_down_list_features_container).performClick();
        assertEquals(host.top().getString(R.string.FRAGMENT_ON_DEMAND_FEATURES_TITLE), selector.getText().toString());
        // The stored type is true for features and false for series, as the two assertions show.
        assertTrue(SettingsUtil.getOnDemandType(host.top()));
        // The documents of the features category.
        assertTrue(host.runUntil(() -> list.getChildCount() > 0 && list.getAdapter().getCount() == 6, 10000));

        host.click(R.id.fragment_on_demand_selector);
        popup().findViewById(R.id.comp_on_demand_drop_down_list_series_container).performClick();
        assertEquals(host.top().getString(R.string.FRAGMENT_ON_DEMAND_SERIES_TITLE), selector.getText().toString());
        assertFalse(SettingsUtil.getOnDemandType(host.top()));
        // Three series replace the six feature documents in the same list.
        assertTrue(host.runUntil(() -> list.getChildCount() > 0 && list.getAdapter().getCount() == 3, 10000));

        // Tapping the first series opens DetailActivity, which the next line waits for.
        tap(list, 0);
        host.runUntil(DetailActivity.class);
        ListView episodes = host.top().findViewById(R.id.comp_on_demand_detail_series_list);
        assertTrue(host.runUntil(() -> episodes.getChildCount() > 0, 10000));
        List<String> texts = AppHost.texts(host.top().getWindow().getDecorView());
        // The texts are taken from the series title on, so header texts before it are ignored;
        // season 1 and its three episodes follow in order.
        assertEquals(Arrays.asList("Harbor Lights", "Season 1", "Episode 1 - Arrival",
                "Episode 2 - Low Tide", "Episode 3 - The Lighthouse"),
                texts.subList(texts.indexOf("Harbor Lights"), texts.size()));

        host.click(R.id.comp_on_demand_detail_series_selector);
        ListView seasons = popup().findViewById(R.id.comp_on_demand_detail_series_list);
        // The item at index 1 is the second season, and the wait below lasts until the episode
        // list shows its two episodes.
        seasons.performItemClick(seasons.getChildAt(1), 1, 1);
        assertTrue(host.runUntil(() -> AppHost.texts(episodes).equals(
                Arrays.asList("Episode 1 - Return", "Episode 2 - Open Water")), 10000));
        assertTrue(AppHost.texts(host.top().getWindow().getDecorView()).contains("Season 2"));

        // The second episode of season 2 must open the player screen on sequence "1017".
        episodes.performItemClick(episodes.getChildAt(1), 1, 1);
        assertPlayerScreen("1017");
    }
}
