package com.garlavo.android.pivottv.ui.player;

import static com.garlavo.android.pivottv.ui.player.PlayerPhoneTest.STREAM_TOKEN;
import static com.garlavo.android.pivottv.ui.player.PlayerPhoneTest.clickItem;
import static com.garlavo.android.pivottv.ui.player.PlayerPhoneTest.controller;
import static com.garlavo.android.pivottv.ui.player.PlayerPhoneTest.gaHits;
import static com.garlavo.android.pivottv.ui.player.PlayerPhoneTest.hourInEastern;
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
import com.garlavo.android.pivottv.ui.activity.PlayerActivity;
import com.garlavo.media.control.impl.CommonVideoController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;
import localserver.TakeActionApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The player's jobs on a tablet, from the app's start: on-demand videos in the player page and
 * inline on a series page, and the live tab's player with the take-action web view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
public class PlayerTabletTest {

    @Before
    public void setUp() {
        PlayerPhoneTest.clearReports();
    }

    @After
    public void tearDown() {
        PlayerPhoneTest.resetServer();
    }

    @Test
    public void freeVideoFromHomePlaysInThePlayerPage() throws Exception {
        AppHost host = AppHost.launchSignedIn();
        host.watchOnHome(1, "Mountain Rescue");

        host.runUntil(PlayerActivity.class);
        CommonVideoController controller = controller(host);
        assertTrue(host.runUntil(controller::isPlaying, 10000));
        String url = controller.getMediaRequest().getUrl();
        assertTrue(url, url.startsWith(LocalServer.BASE + "media/vod/1002.m3u8?"));
        assertTrue(url, url.contains(STREAM_TOKEN));
        assertTrue(controller.isFullScreen());
    }

    @Test
    public void featureDetailPagePlaysInThePlayerPage() throws Exception {
        AppHost host = AppHost.launchSignedIn();
        host.openTab("videos");
        AdapterView<?> features = (AdapterView<?>) host.top().findViewById(R.id.fragment_on_demand_features_content);
        assertTrue(host.runUntil(() -> features.getAdapter() != null && features.getAdapter().getCount() > 0, 10000));
        clickItem(features, "1008");
        DetailActivity detail = host.runUntil(DetailActivity.class);
        assertTrue(host.runUntil(() -> AppHost.texts(detail.getWindow().getDecorView()).contains("Coastline Drive"), 10000));

        host.click(R.id.fargment_on_demand_detail_features_watch_btn);
        host.runUntil(PlayerActivity.class);
        CommonVideoController controller = controller(host);
        assertTrue(host.runUntil(controller::isPlaying, 10000));
        String url = controller.getMediaRequest().getUrl();
        assertTrue(url, url.startsWith(LocalServer.BASE + "media/vod/1008.m3u8?"));
        assertTrue(url, url.contains(STREAM_TOKEN));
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
        assertTrue(controller.getMediaRequest().getUrl().startsWith(LocalServer.BASE + "media/vod/1018.m3u8?"));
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
        assertTrue(controller(host).getMediaRequest().getUrl().startsWith(LocalServer.BASE + "media/vod/1019.m3u8?"));
        assertEquals(View.GONE, cover.getVisibility());
    }

    @Test
    public void liveTabPlaysBigAndTakeActionShowsTheFeedsPage() throws Exception {
        AppHost host = AppHost.launchSignedIn();
        host.openTab("live");
        CommonVideoController controller = controller(host);
        assertTrue(host.runUntil(controller::isPlaying, 10000));
        String url = controller.getMediaRequest().getUrl();
        assertTrue(url, url.startsWith(LocalServer.BASE + "media/live/channel.m3u8?"));
        assertTrue(url, url.contains(STREAM_TOKEN));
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
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.equals(LocalServer.BASE + "pages/takeaction.html?hour=" + hour)
                || page.equals(LocalServer.BASE + "pages/takeaction.html?hour=" + hourInEastern()));
        List<String> pages = new ArrayList<>();
        for (Map<String, String> hit : gaHits()) {
            pages.add(hit.get("&cd"));
        }
        assertTrue(pages.toString(), pages.contains("Watch Live/Take Action"));
        AppHost.screenshot(host.top().getWindow().getDecorView(), "target/player-tablet-live-web.png");

        // the feed's next poll (every 30 s) names another page
        String vote = LocalServer.BASE + "pages/takeaction.html?poll=vote";
        TakeActionApi.put("<event s=\"00:00:00\" d=\"23:59:59\" url=\"" + vote + "\"/>");
        assertTrue(host.runUntil(() -> vote.equals(shadowOf(web).getLastLoadedUrl()), 60000));

        host.click(R.id.m_full_screen);
        assertEquals(content.getWidth(), player.getWidth());
        assertEquals(View.VISIBLE, takeAction.getVisibility());
    }
}
