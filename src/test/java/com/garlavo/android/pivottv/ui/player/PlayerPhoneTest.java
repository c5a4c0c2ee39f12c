/*
 * Drives the phone-sized app through AppHost against the local server and checks player behaviour
 * from the home and live screens. The three overrides give the inherited PlayerJobs the device
 * name and the phone's on-demand list and watch-button ids. Each test starts a fresh signed-in
 * host. Reports reach QosApi and gaHits asynchronously, so assertions wait with runUntil or
 * awaitReport instead of reading once. The error dialog, inline-to-full-screen switching, the
 * polled take-action page, and the stop on sign-out are each checked through visible views or the
 * reports they produce.
 */
package com.garlavo.android.pivottv.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.garlavo.android.pivottv.AppHost;
import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.ui.activity.AdobePassActivity;
import com.garlavo.android.pivottv.ui.activity.MainActivityBase;
import com.garlavo.android.pivottv.ui.activity.PlayerActivity;
import com.garlavo.android.pivottv.ui.fragment.popup.SettingsFragment;
import com.garlavo.android.pivottv.util.AssistUtil;
import com.garlavo.media.control.impl.CommonVideoController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;
import localserver.QosApi;
import localserver.TakeActionApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The player's jobs on a phone, from the app's start: beside the shared ones, the error of an
 * unknown publish point, the live tab's inline player with its take-action button, and what the
 * trackers hear of a playback (the TV-provider check before a protected video is in
 * AdobeSignInPhoneTest).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlayerPhoneTest extends PlayerJobs {

    @Override
    protected String device() {
        return "phone";
    }

    @Override
    protected int featuresList() {
        // On a phone, features are listed in the horizontal on-demand content view; the tablet
        // uses its features content view instead.
        return R.id.fragment_on_demand_horizontal_content;
    }

    @Override
    protected int featureWatchButton() {
        return R.id.comp_on_demand_detail_watch_button;
    }

    @Test
    public void unknownPublishPointShowsTheVideoError() throws Exception {
        // The home feed holds a single lead whose program 1099 has an empty link, so watching item
        // 0 gives the player nothing it can play.
        LocalServer.put("/home/dl.json", "{\"dl\":[{\"desc\":\"Gone\",\"image\":\"1099_iphone.jpg\",\"leadId\":1099,"
                + "\"link\":\"\",\"program\":{\"desc\":\"\",\"id\":\"1099\",\"title\":\"Lost Reel\",\"userAuth\":false},\"text\":\"\"}]}");
        AppHost host = AppHost.launchSignedIn();
        host.watchOnHome(0, "Lost Reel");

        assertDialogShows(host, R.string.VIDEO_ERR_DEFAULT);
        // The error must not leave the home screen: the top activity is still the main one, so no
        // player activity was started.
        assertTrue(host.top() instanceof MainActivityBase);
    }

    @Test
    public void liveTabPlaysTheChannelInlineAndFullScreen() throws Exception {
        AppHost host = AppHost.launchSignedIn();
        CommonVideoController controller = playLive(host);
        View header = host.top().findViewById(R.id.main_header_view);
        assertFalse(controller.isFullScreen());
        // Inline means less than half of the window's decor height; for example, a 640 dp tall
        // screen allows under 320 dp.
        assertTrue(controller.getHeight() < host.top().getWindow().getDecorView().getHeight() / 2);

        host.click(R.id.m_full_screen);
        assertTrue(controller.isFullScreen());
        assertEquals(View.GONE, header.getVisibility());
        // Full screen both hides the app header and sets the window's FLAG_FULLSCREEN bit; the
        // mask tests only that bit.
        assertTrue((host.top().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        AppHost.screenshot(host.top().getWindow().getDecorView(), "target/player-phone-live-full.png");
        // back leaves full screen and stays on the live tab
        host.top().onBackPressed();
        // Gives the back handling 100 ms to settle before checking that playback continues inline.
        host.run(100);
        assertFalse(controller.isFullScreen());
        assertEquals(View.VISIBLE, header.getVisibility());
        assertTrue(controller.isPlaying());
        // Passes if no dialog was ever shown or the latest one is closed, so back raised no
        // prompt.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void takeActionButtonOpensTheFeedsPageAndFollowsTheFeed() throws Exception {
        AppHost host = AppHost.launchSignedIn();
        host.openTab("live");
        View takeAction = host.top().findViewById(R.id.videoview_take_action_btn);
        // The button appears only after the take-action feed has been read, hence the wait of up
        // to 10 s.
        assertTrue(host.runUntil(() -> takeAction.getVisibility() == View.VISIBLE, 10000));
        AppHost.screenshot(host.top().getWindow().getDecorView(), "target/player-phone-live.png");
        // Read before the click, so assertTakeActionPage compares against the hour in which the
        // page was picked.
        String hour = hourInEastern();
        assertTakeActionPage(clickTakeAction(host, takeAction), hour);

        // the feed's next poll (every 30 s) names another page for the whole day
        String vote = feedVotePage();
        // 60 s spans two of the 30 s polls, so the new page must be in AssistUtil by then.
        assertTrue(host.runUntil(() -> vote.equals(AssistUtil.getTakeActionUrl()), 60000));
        // A short run lets the button pick up the new URL before it is clicked.
        host.run(100);
        assertEquals(vote, clickTakeAction(host, takeAction));
        // and then none for now: the button goes
        TakeActionApi.put("<event s=\"00:00:00\" d=\"00:00:00\" url=\"" + vote + "\"/>");
        assertTrue(host.runUntil(() -> takeAction.getVisibility() == View.GONE, 60000));
    }

    @Test
    public void trackersHearAPlaybackToItsEnd() throws Exception {
        AppHost host = AppHost.launchSignedIn();
        // Item 1 on home is the program whose reports carry progID 1002.
        host.watchOnHome(1, "Mountain Rescue");
        host.runUntil(PlayerActivity.class);
        CommonVideoController controller = controller(host);
        assertTrue(host.runUntil(controller::isPlaying, 10000));
        // Taken once playback starts, so the heartbeat's streamURL is compared with the request
        // the controller actually opened.
        String url = controller.getMediaRequest().getUrl();

        Map<String, String> heartbeat = awaitReport(host, "HEARTBEAT");
        assertEquals(url, heartbeat.get("streamURL"));
        assertEquals("1", heartbeat.get("streamType"));
        assertEquals("1002", heartbeat.get("progID"));
        // The QoS description joins id and name with " : ", whereas the analytics label below uses
        // ":" with no spaces.
        assertEquals("1002 : Mountain Rescue", heartbeat.get("streamDescription"));
        assertEquals("fullscreen", heartbeat.get("windowMode"));
        assertEquals("android_phone", heartbeat.get("appType"));
        assertEquals("local", heartbeat.get("siteID"));
        assertNotNull(heartbeat.get("userID"));
        // A user id must be present, yet differ from the login string.
        assertNotEquals("viewer@example.com", heartbeat.get("userID"));

        // to the end of the hour-long media
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        assertFalse(controller.isPlaying());
        Map<String, String> stop = awaitReport(host, "STOP");
        // STOP closes the same view the heartbeat opened: the viewIDs match.
        assertEquals(heartbeat.get("viewID"), stop.get("viewID"));
        List<String> events = new ArrayList<>();
        // Only event hits labelled with this program count. Each must be in category Videos, and
        // its action is kept in arrival order.
        for (Map<String, String> hit : gaHits()) {
            if ("event".equals(hit.get("&t")) && "1002:Mountain Rescue".equals(hit.get("&el"))) {
                assertEquals("Videos", hit.get("&ec"));
                events.add(hit.get("&ea"));
            }
        }
        // Start comes first and Complete last, with at least one Duration event somewhere in the
        // list; the message prints the list on failure.
        assertEquals("Video Start", events.get(0));
        assertTrue(events.toString(), events.contains("Video Duration"));
        assertEquals("Video Complete", events.get(events.size() - 1));
    }

    @Test
    public void signingOutStopsThePlayback() throws Exception {
        AppHost host = AppHost.launchSignedIn();
        CommonVideoController controller = playLive(host);

        // Taking the settings login item leads to AdobePassActivity. Reaching it must already have
        // stopped the controller, and a STOP report must follow.
        host.click(R.id.main_header_view_right_btn_settings);
        host.dialog(SettingsFragment.class).getDialog().findViewById(R.id.fragment_settings_item_login).performClick();
        host.runUntil(AdobePassActivity.class);
        assertFalse(controller.isPlaying());
        assertEquals("STOP", awaitReport(host, "STOP").get("eventType"));
    }

    /** Runs until the latest dialog shows the message of the string id. */
    private static void assertDialogShows(AppHost host, int message) {
        String text = RuntimeEnvironment.getApplication().getString(message);
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text), 10000));
    }

    /**
     * Clicks the take-action button and answers the page it opened in a browser, or null.
     */
    private static String clickTakeAction(AppHost host, View button) {
        // A hidden button returns null without clicking, so callers can compare against an absent
        // page.
        if (button.getVisibility() != View.VISIBLE) {
            return null;
        }
        button.performClick();
        // The click must send an ACTION_VIEW intent out of the app; its data string is the page
        // URL.
        Intent browser = host.takeOutsideIntent();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        return browser.getDataString();
    }

    /**
     * Polls for up to 10 s for the first report with the given eventType. The single-element array
     * lets the lambda hand back the match.
     */
    private static Map<String, String> awaitReport(AppHost host, String eventType) {
        Map<String, String>[] found = new Map[1];
        host.runUntil(() -> {
            // Iterates a copy, so reports that arrive meanwhile do not disturb the loop.
            for (Map<String, String> report : new ArrayList<>(QosApi.reports())) {
                if (eventType.equals(report.get("eventType"))) {
                    found[0] = report;
                    return true;
                }
            }
            return false;
        }, 10000);
        // If nothing matched, the failure message lists every report received.
        assertNotNull("no " + eventType + " in " + QosApi.reports(), found[0]);
        return found[0];
    }
}
