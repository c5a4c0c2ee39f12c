package com.garlavo.android.pivottv.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import com.garlavo.android.pivottv.AppHost;
import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.interfaces.OnDemandSupport;
import com.garlavo.android.pivottv.ui.activity.AdobePassActivity;
import com.garlavo.android.pivottv.ui.activity.DetailActivity;
import com.garlavo.android.pivottv.ui.activity.MainActivityBase;
import com.garlavo.android.pivottv.ui.activity.PlayerActivity;
import com.garlavo.android.pivottv.util.AssistUtil;
import com.garlavo.media.control.impl.CommonVideoController;
import com.google.analytics.tracking.android.GoogleAnalytics;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import localserver.LocalServer;
import localserver.QosApi;
import localserver.TakeActionApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The player's jobs on a phone, from the app's start: on-demand videos in the player page, the
 * TV-provider check before a protected one, the live tab's inline player with its take-action
 * button, and what the trackers hear of a playback.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlayerPhoneTest {

    static final String STREAM_TOKEN = "&hdnts=exp%3D";

    @Before
    public void setUp() {
        clearReports();
    }

    @After
    public void tearDown() {
        resetServer();
    }

    /**
     * The reports that the server and the analytics stand-in kept of the test before.
     */
    static void clearReports() {
        QosApi.reports().clear();
        GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).getTracker("UA-LOCAL-1").getHits().clear();
    }

    /**
     * The server answers its own data again.
     */
    static void resetServer() {
        TakeActionApi.put(null);
        LocalServer.reset();
    }

    @Test
    public void freeVideoFromHomePlaysPausesAndResumes() throws Exception {
        AppHost host = AppHost.launchSignedIn();
        host.watchOnHome(1, "Mountain Rescue");

        PlayerActivity player = host.runUntil(PlayerActivity.class);
        CommonVideoController controller = controller(host);
        assertTrue(host.runUntil(controller::isPlaying, 10000));
        // the publish point's stream, signed by the server
        String url = controller.getMediaRequest().getUrl();
        assertTrue(url, url.startsWith(LocalServer.BASE + "media/vod/1002.m3u8?"));
        assertTrue(url, url.contains(STREAM_TOKEN));
        assertTrue(controller.isFullScreen());
        AppHost.screenshot(player.getWindow().getDecorView(), "target/player-phone-vod.png");

        CompoundButton playPause = (CompoundButton) player.findViewById(R.id.m_play_pause);
        host.click(R.id.m_play_pause);
        long position = controller.getCurrentPosition();
        host.run(2000);
        assertFalse(controller.isPlaying());
        assertEquals(position, controller.getCurrentPosition());
        assertEquals("Play", playPause.getText().toString());
        host.click(R.id.m_play_pause);
        host.run(2000);
        assertTrue(controller.isPlaying());
        assertTrue(controller.getCurrentPosition() > position);
        assertEquals("Pause", playPause.getText().toString());

        player.onBackPressed();
        host.runUntil(MainActivityBase.class);
    }

    @Test
    public void freeVideoFromADetailPagePlays() throws Exception {
        AppHost host = AppHost.launchSignedIn();
        host.openTab("videos");
        AdapterView<?> features = (AdapterView<?>) host.top().findViewById(R.id.fragment_on_demand_horizontal_content);
        assertTrue(host.runUntil(() -> features.getAdapter() != null && features.getAdapter().getCount() > 0, 10000));
        clickItem(features, "1008");
        DetailActivity detail = host.runUntil(DetailActivity.class);
        assertTrue(host.runUntil(() -> AppHost.texts(detail.getWindow().getDecorView()).contains("Coastline Drive"), 10000));

        host.click(R.id.comp_on_demand_detail_watch_button);
        host.runUntil(PlayerActivity.class);
        CommonVideoController controller = controller(host);
        assertTrue(host.runUntil(controller::isPlaying, 10000));
        String url = controller.getMediaRequest().getUrl();
        assertTrue(url, url.startsWith(LocalServer.BASE + "media/vod/1008.m3u8?"));
        assertTrue(url, url.contains(STREAM_TOKEN));
    }

    @Test
    public void protectedVideoPlaysAfterTheTvProviderChecks() throws Exception {
        AppHost host = AppHost.launchSignedInWithProvider("localcable");
        host.watchOnHome(0, "City Lights Tonight");

        host.runUntil(PlayerActivity.class);
        CommonVideoController controller = controller(host);
        assertTrue(host.runUntil(controller::isPlaying, 10000));
        assertTrue(controller.getMediaRequest().getUrl().startsWith(LocalServer.BASE + "media/vod/1001.m3u8?"));
        List<String> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            shown.addAll(AppHost.texts(dialog.getWindow().getDecorView()));
        }
        assertTrue(shown.toString(), shown.contains("Checking your access…"));
        assertTrue(shown.toString(), shown.contains("Validating your TV provider sign-in…"));
    }

    @Test
    public void refusedTvProviderShowsNoAccess() throws Exception {
        AppHost host = AppHost.launchSignedInWithProvider("localfiber");
        host.watchOnHome(0, "City Lights Tonight");

        String message = RuntimeEnvironment.getApplication().getString(R.string.VIDEO_NEED_ACCESS);
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(message), 10000));
        host.run(1000);
        assertTrue(host.top() instanceof MainActivityBase);
    }

    @Test
    public void unknownPublishPointShowsTheVideoError() throws Exception {
        LocalServer.put("/home/dl.json", "{\"dl\":[{\"desc\":\"Gone\",\"image\":\"1099_iphone.jpg\",\"leadId\":1099,"
                + "\"link\":\"\",\"program\":{\"desc\":\"\",\"id\":\"1099\",\"title\":\"Lost Reel\",\"userAuth\":false},\"text\":\"\"}]}");
        AppHost host = AppHost.launchSignedIn();
        host.watchOnHome(0, "Lost Reel");

        String message = RuntimeEnvironment.getApplication().getString(R.string.VIDEO_ERR_DEFAULT);
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(message), 10000));
        assertTrue(host.top() instanceof MainActivityBase);
    }

    @Test
    public void liveTabPlaysTheChannelInlineAndFullScreen() throws Exception {
        AppHost host = AppHost.launchSignedIn();
        host.openTab("live");
        CommonVideoController controller = controller(host);
        assertTrue(host.runUntil(controller::isPlaying, 10000));
        String url = controller.getMediaRequest().getUrl();
        assertTrue(url, url.startsWith(LocalServer.BASE + "media/live/channel.m3u8?"));
        assertTrue(url, url.contains(STREAM_TOKEN));
        View header = host.top().findViewById(R.id.main_header_view);
        assertFalse(controller.isFullScreen());
        assertTrue(controller.getHeight() < host.top().getWindow().getDecorView().getHeight() / 2);

        host.click(R.id.m_full_screen);
        assertTrue(controller.isFullScreen());
        assertEquals(View.GONE, header.getVisibility());
        assertTrue((host.top().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        AppHost.screenshot(host.top().getWindow().getDecorView(), "target/player-phone-live-full.png");
        // back leaves full screen and stays on the live tab
        host.top().onBackPressed();
        host.run(100);
        assertFalse(controller.isFullScreen());
        assertEquals(View.VISIBLE, header.getVisibility());
        assertTrue(controller.isPlaying());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void takeActionButtonOpensTheFeedsPageAndFollowsTheFeed() throws Exception {
        AppHost host = AppHost.launchSignedIn();
        host.openTab("live");
        View takeAction = host.top().findViewById(R.id.videoview_take_action_btn);
        assertTrue(host.runUntil(() -> takeAction.getVisibility() == View.VISIBLE, 10000));
        AppHost.screenshot(host.top().getWindow().getDecorView(), "target/player-phone-live.png");
        String hour = hourInEastern();
        String opened = clickTakeAction(host, takeAction);
        assertTrue(opened, opened.equals(LocalServer.BASE + "pages/takeaction.html?hour=" + hour)
                || opened.equals(LocalServer.BASE + "pages/takeaction.html?hour=" + hourInEastern()));
        List<String> pages = new ArrayList<>();
        for (Map<String, String> hit : gaHits()) {
            pages.add(hit.get("&cd"));
        }
        assertTrue(pages.toString(), pages.contains("Watch Live/Take Action"));

        // the feed's next poll (every 30 s) names another page for the whole day
        String vote = LocalServer.BASE + "pages/takeaction.html?poll=vote";
        TakeActionApi.put("<event s=\"00:00:00\" d=\"23:59:59\" url=\"" + vote + "\"/>");
        assertTrue(host.runUntil(() -> vote.equals(AssistUtil.getTakeActionUrl()), 60000));
        host.run(100);
        assertEquals(vote, clickTakeAction(host, takeAction));
        // and then none for now: the button goes
        TakeActionApi.put("<event s=\"00:00:00\" d=\"00:00:00\" url=\"" + vote + "\"/>");
        assertTrue(host.runUntil(() -> takeAction.getVisibility() == View.GONE, 60000));
    }

    @Test
    public void trackersHearAPlaybackToItsEnd() throws Exception {
        AppHost host = AppHost.launchSignedIn();
        host.watchOnHome(1, "Mountain Rescue");
        host.runUntil(PlayerActivity.class);
        CommonVideoController controller = controller(host);
        assertTrue(host.runUntil(controller::isPlaying, 10000));
        String url = controller.getMediaRequest().getUrl();

        Map<String, String> heartbeat = awaitReport(host, "HEARTBEAT");
        assertEquals(url, heartbeat.get("streamURL"));
        assertEquals("1", heartbeat.get("streamType"));
        assertEquals("1002", heartbeat.get("progID"));
        assertEquals("1002 : Mountain Rescue", heartbeat.get("streamDescription"));
        assertEquals("fullscreen", heartbeat.get("windowMode"));
        assertEquals("android_phone", heartbeat.get("appType"));
        assertEquals("local", heartbeat.get("siteID"));
        assertNotNull(heartbeat.get("userID"));
        assertNotEquals("viewer@example.com", heartbeat.get("userID"));

        // to the end of the hour-long media
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        assertFalse(controller.isPlaying());
        Map<String, String> stop = awaitReport(host, "STOP");
        assertEquals(heartbeat.get("viewID"), stop.get("viewID"));
        List<String> events = new ArrayList<>();
        for (Map<String, String> hit : gaHits()) {
            if ("event".equals(hit.get("&t")) && "1002:Mountain Rescue".equals(hit.get("&el"))) {
                assertEquals("Videos", hit.get("&ec"));
                events.add(hit.get("&ea"));
            }
        }
        assertEquals("Video Start", events.get(0));
        assertTrue(events.toString(), events.contains("Video Duration"));
        assertEquals("Video Complete", events.get(events.size() - 1));
    }

    @Test
    public void signingOutStopsThePlayback() throws Exception {
        AppHost host = AppHost.launchSignedIn();
        host.openTab("live");
        CommonVideoController controller = controller(host);
        assertTrue(host.runUntil(controller::isPlaying, 10000));

        host.click(R.id.main_header_view_right_btn_settings);
        DialogFragment settings = (DialogFragment) ((FragmentActivity) host.top()).getSupportFragmentManager()
                .findFragmentByTag("SettingsFragment");
        settings.getDialog().findViewById(R.id.fragment_settings_item_login).performClick();
        host.runUntil(AdobePassActivity.class);
        assertFalse(controller.isPlaying());
        assertEquals("STOP", awaitReport(host, "STOP").get("eventType"));
    }

    /**
     * Clicks the take-action button and answers the page it opened in a browser, or null.
     */
    private static String clickTakeAction(AppHost host, View button) {
        if (button.getVisibility() != View.VISIBLE) {
            return null;
        }
        button.performClick();
        Intent browser = host.takeOutsideIntent();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        return browser.getDataString();
    }

    static void clickItem(AdapterView<?> list, String sequence) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (sequence.equals(((OnDemandSupport) list.getAdapter().getItem(i)).getSequence())) {
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no item " + sequence);
    }

    static CommonVideoController controller(AppHost host) {
        return (CommonVideoController) host.top().findViewById(R.id.video_controller);
    }

    static String hourInEastern() {
        SimpleDateFormat format = new SimpleDateFormat("HH");
        format.setTimeZone(TimeZone.getTimeZone("US/Eastern"));
        return format.format(new Date());
    }

    static List<Map<String, String>> gaHits() {
        return new ArrayList<>(GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication())
                .getTracker("UA-LOCAL-1").getHits());
    }

    static Map<String, String> awaitReport(AppHost host, String eventType) {
        Map<String, String>[] found = new Map[1];
        host.runUntil(() -> {
            for (Map<String, String> report : new ArrayList<>(QosApi.reports())) {
                if (eventType.equals(report.get("eventType"))) {
                    found[0] = report;
                    return true;
                }
            }
            return false;
        }, 10000);
        assertNotNull("no " + eventType + " in " + QosApi.reports(), found[0]);
        return found[0];
    }
}
