package com.garlavo.android.pivottv.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.garlavo.android.pivottv.AppHost;
import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.ui.activity.DetailActivity;
import com.garlavo.media.control.impl.CommonVideoController;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The player's jobs on a tablet, from the app's start: beside the shared ones, a series page's
 * inline player, and the live tab's player with the take-action web view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
public class PlayerTabletTest extends PlayerJobs {

    @Override
    protected String device() {
        return "tablet";
    }

    @Override
    protected int featuresList() {
        return R.id.fragment_on_demand_features_content;
    }

    @Override
    protected int featureWatchButton() {
        return R.id.fargment_on_demand_detail_features_watch_btn;
    }

    @Test
    public void seriesEpisodePlaysInlineFullScreenAndIsCoveredAtCompletion() throws Exception {
        AppHost host = AppHost.launchSignedIn();
        host.openTab("videos");
        AdapterView<?> series = (AdapterView<?>) host.top().findViewById(R.id.fragment_on_demand_series_content);
        assertTrue(host.runUntil(() -> series.getAdapter() != null && series.getAdapter().getCount() > 0, 10000));
        clickItem(series, "1052");
        DetailActivity detail = host.runUntil(DetailActivity.class);
        // the page plays its first episode in its own player
        assertTrue(host.runUntil(() -> controller(host) != null && controller(host).isPlaying(), 10000));
        CommonVideoController controller = controller(host);
        assertStream(controller, "vod/1018");
        View cover = detail.findViewById(R.id.comp_videos_cover_view);
        assertEquals(View.GONE, cover.getVisibility());
        AppHost.screenshot(detail.getWindow().getDecorView(), "target/player-tablet-series.png");

        View header = detail.findViewById(R.id.main_header_view);
        host.click(R.id.m_full_screen);
        assertTrue(controller.isFullScreen());
        assertEquals(View.GONE, header.getVisibility());
        detail.onBackPressed();
        assertFalse(controller.isFullScreen());
        assertEquals(View.VISIBLE, header.getVisibility());
        assertTrue(host.top() == detail);

        // to the end of the hour-long media: the page covers its player again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        host.run(100);
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertFalse(controller.isPlaying());
        AppHost.screenshot(detail.getWindow().getDecorView(), "target/player-tablet-series-end.png");

        clickItem((AdapterView<?>) detail.findViewById(R.id.comp_videos_view_related_list_view), "1019");
        assertTrue(host.runUntil(() -> controller(host) != controller && controller(host).isPlaying(), 10000));
        assertStream(controller(host), "vod/1019");
        assertEquals(View.GONE, cover.getVisibility());
    }

    @Test
    public void liveTabPlaysBigAndTakeActionShowsTheFeedsPage() throws Exception {
        AppHost host = AppHost.launchSignedIn();
        CommonVideoController controller = playLive(host);
        // the live tab opens with the player over the whole content, the take-action button on it
        View content = host.top().findViewById(R.id.main_content);
        View player = host.top().findViewById(R.id.player_container);
        View ad = host.top().findViewById(R.id.comp_videos_view_live_ad);
        assertEquals(content.getWidth(), player.getWidth());
        assertEquals(content.getHeight(), player.getHeight());
        assertEquals(View.GONE, ad.getVisibility());
        View takeAction = host.top().findViewById(R.id.videoview_take_action_btn);
        assertTrue(host.runUntil(() -> takeAction.getVisibility() == View.VISIBLE, 10000));
        AppHost.screenshot(host.top().getWindow().getDecorView(), "target/player-tablet-live.png");

        String hour = hourInEastern();
        host.click(R.id.videoview_take_action_btn);
        assertTrue(player.getWidth() < content.getWidth());
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(View.GONE, takeAction.getVisibility());
        assertTrue(controller.isPlaying());
        WebView web = (WebView) host.top().findViewById(R.id.fragment_watch_live_web_view);
        assertTakeActionPage(shadowOf(web).getLastLoadedUrl(), hour);
        AppHost.screenshot(host.top().getWindow().getDecorView(), "target/player-tablet-live-web.png");

        // the feed's next poll (every 30 s) names another page
        String vote = feedVotePage();
        assertTrue(host.runUntil(() -> vote.equals(shadowOf(web).getLastLoadedUrl()), 60000));

        host.click(R.id.m_full_screen);
        assertEquals(content.getWidth(), player.getWidth());
        assertEquals(View.VISIBLE, takeAction.getVisibility());
    }
}
