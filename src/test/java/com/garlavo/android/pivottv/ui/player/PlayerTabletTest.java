/*
 * Runs the inherited PlayerJobs on a landscape tablet by supplying the tablet's features list and
 * watch-button ids. It also checks how the live tab's layout shifts as the take-action page opens
 * and full screen returns. Layout is judged by sizes: a big player matches main_content exactly,
 * and one sharing the screen with the web view is narrower.
 */
package com.garlavo.android.pivottv.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.garlavo.android.pivottv.AppHost;
import com.garlavo.android.pivottv.R;
import com.garlavo.media.control.impl.CommonVideoController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The player's jobs on a tablet, from the app's start: beside the shared ones, the live tab's
 * player with the take-action web view (a series page's inline player is in ContentTabletTest).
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
    public void liveTabPlaysBigAndTakeActionShowsTheFeedsPage() throws Exception {
        AppHost host = AppHost.launchSignedIn();
        CommonVideoController controller = playLive(host);
        // the live tab opens with the player over the whole content, the take-action button on it
        View content = host.top().findViewById(R.id.main_content);
        View player = host.top().findViewById(R.id.player_container);
        View ad = host.top().findViewById(R.id.comp_videos_view_live_ad);
        // The big player fills main_content in both width and height, and the live ad stays hidden
        // meanwhile.
        assertEquals(content.getWidth(), player.getWidth());
        assertEquals(content.getHeight(), player.getHeight());
        assertEquals(View.GONE, ad.getVisibility());
        View takeAction = host.top().findViewById(R.id.videoview_take_action_btn);
        assertTrue(host.runUntil(() -> takeAction.getVisibility() == View.VISIBLE, 10000));
        AppHost.screenshot(host.top().getWindow().getDecorView(), "target/player-tablet-live.png");

        String hour = hourInEastern();
        // On a tablet the page opens in the in-app web view, not a browser: the player narrows,
        // the ad shows, the button hides, and playback continues.
        host.click(R.id.videoview_take_action_btn);
        assertTrue(player.getWidth() < content.getWidth());
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(View.GONE, takeAction.getVisibility());
        assertTrue(controller.isPlaying());
        WebView web = (WebView) host.top().findViewById(R.id.fragment_watch_live_web_view);
        // The web view shadow's last loaded URL is the page the click opened, checked against the
        // hour read just before.
        assertTakeActionPage(shadowOf(web).getLastLoadedUrl(), hour);
        AppHost.screenshot(host.top().getWindow().getDecorView(), "target/player-tablet-live-web.png");

        // the feed's next poll (every 30 s) names another page
        String vote = feedVotePage();
        // 60 s covers two 30 s polls; the web view must load the new page with no further click.
        assertTrue(host.runUntil(() -> vote.equals(shadowOf(web).getLastLoadedUrl()), 60000));

        // Full screen restores the full-width player and brings the button back.
        host.click(R.id.m_full_screen);
        assertEquals(content.getWidth(), player.getWidth());
        assertEquals(View.VISIBLE, takeAction.getVisibility());
    }
}
