/*
 * Tests on-demand and live playback from a launched app, checking the stream URL, play state and
 * position. It also holds static helpers that the device classes and other jobs call: playLive,
 * assertStream, assertTakeActionPage, feedVotePage, clickItem and controller. Before each test,
 * the QoS reports and analytics hits are cleared. After each test, the take-action feed and the
 * local server are reset, so no data carries over. Subclasses supply the view ids that differ
 * between phone and tablet layouts.
 */
package com.garlavo.android.pivottv.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garlavo.android.pivottv.AppHost;
import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.interfaces.OnDemandSupport;
import com.garlavo.android.pivottv.ui.activity.DetailActivity;
import com.garlavo.android.pivottv.ui.activity.MainActivityBase;
import com.garlavo.android.pivottv.ui.activity.PlayerActivity;
import com.garlavo.media.control.impl.CommonVideoController;
import com.google.analytics.tracking.android.GoogleAnalytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.robolectric.RuntimeEnvironment;

/**
 * The player's jobs from the app's start that both devices do alike, and the steps of the
 * device classes' own jobs.
 */
public abstract class PlayerJobs {

    /**
     * The query fragment that the server's signing adds to a stream URL. assertStream requires
     * every played URL to contain it.
     */
    static final String STREAM_TOKEN = "&hdnts=exp%3D";

    protected abstract String device();

    /** The Videos tab's list of features. */
    protected abstract int featuresList();

    /** The Watch button of a feature's detail page. */
    protected abstract int featureWatchButton();

    /** Drops the reports that the server and the analytics stand-in kept of the test before. */
    @Before
    public void clearReports() {
        // Earlier tests' reports are dropped, so counts and lookups see only this test's reports.
        QosApi.reports().clear();
        GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).getTracker("UA-LOCAL-1").getHits().clear();
    }

    /** The server answers its own data again. */
    @After
    public void resetServer() {
        // The feed set through feedVotePage is undone before the rest of the server is reset.
        TakeActionApi.put(null);
        LocalServer.reset();
    }

    @Test
    public void freeVideoFromHomePlaysPausesAndResumes() throws Exception {
        AppHost host = AppHost.launchSignedIn();
        // Starts playback of the home item "Mountain Rescue" at position 1.
        host.watchOnHome(1, "Mountain Rescue");

        PlayerActivity player = host.runUntil(PlayerActivity.class);
        CommonVideoController controller = controller(host);
        // The controller is found on the player screen, and the test waits until it reports
        // playing.
        assertTrue(host.runUntil(controller::isPlaying, 10000));
        // the publish point's stream, signed by the server
        assertStream(controller, "vod/1002");
        // On-demand playback opens in full screen.
        assertTrue(controller.isFullScreen());
        AppHost.screenshot(player.getWindow().getDecorView(), "target/player-" + device() + "-vod.png");

        CompoundButton playPause = (CompoundButton) player.findViewById(R.id.m_play_pause);
        host.click(R.id.m_play_pause);
        // The position is read right after the pause. It must not move during the next 2000 of
        // running.
        long position = controller.getCurrentPosition();
        host.run(2000);
        assertFalse(controller.isPlaying());
        assertEquals(position, controller.getCurrentPosition());
        // The toggle shows "Play" while paused and "Pause" while playing.
        assertEquals("Play", playPause.getText().toString());
        host.click(R.id.m_play_pause);
        host.run(2000);
        assertTrue(controller.isPlaying());
        // After the resume, the position must have moved past the paused one.
        assertTrue(controller.getCurrentPosition() > position);
        assertEquals("Pause", playPause.getText().toString());

        // Back returns to the main screen.
        player.onBackPressed();
        host.runUntil(MainActivityBase.class);
    }

    @Test
    public void freeVideoFromADetailPagePlays() throws Exception {
        AppHost host = AppHost.launchSignedIn();
        host.openTab("videos");
        AdapterView<?> features = (AdapterView<?>) host.top().findViewById(featuresList());
        // The adapter arrives and fills in after the tab opens, so the test waits for both.
        assertTrue(host.runUntil(() -> features.getAdapter() != null && features.getAdapter().getCount() > 0, 10000));
        // the documents of the features category
        assertEquals(6, features.getAdapter().getCount());
        // The feature is picked by its sequence, not by its position in the list.
        clickItem(features, "1008");
        DetailActivity detail = host.runUntil(DetailActivity.class);
        // The detail texts load after the screen opens, so the test waits for the title and the
        // description together.
        assertTrue(host.runUntil(() -> AppHost.texts(detail.getWindow().getDecorView()).containsAll(
                Arrays.asList("Coastline Drive", "A road trip along the coast, town by town.")), 10000));
        // the phone's Watch button is labelled, the tablet's is an icon
        View watch = detail.findViewById(featureWatchButton());
        // The label check applies only when the Watch button is a TextView.
        if (watch instanceof TextView) {
            assertEquals(detail.getString(R.string.WATCH_NOW), ((TextView) watch).getText().toString());
        }

        host.click(featureWatchButton());
        host.runUntil(PlayerActivity.class);
        CommonVideoController controller = controller(host);
        assertTrue(host.runUntil(controller::isPlaying, 10000));
        assertStream(controller, "vod/1008");
    }

    /** Opens the live tab and runs until its player plays the channel's signed stream. */
    static CommonVideoController playLive(AppHost host) throws Exception {
        host.openTab("live");
        // The controller is looked up on the screen that holds the live tab.
        CommonVideoController controller = controller(host);
        assertTrue(host.runUntil(controller::isPlaying, 10000));
        assertStream(controller, "live/channel");
        return controller;
    }

    /** The player plays the server's media stream of the name, signed by the server. */
    public static void assertStream(CommonVideoController controller, String name) {
        // The played URL must be the server's m3u8 for the name. For "vod/1002", that is the base
        // URL followed by "media/vod/1002.m3u8?", and the URL must also carry the signing part.
        String url = controller.getMediaRequest().getUrl();
        assertTrue(url, url.startsWith(LocalServer.BASE + "media/" + name + ".m3u8?"));
        assertTrue(url, url.contains(STREAM_TOKEN));
    }

    /**
     * The take-action page shown is the feed's page for the hour (read before the tap, or after
     * it when the hour turned), and the analytics heard of the take-action screen.
     */
    static void assertTakeActionPage(String page, String hourBefore) {
        // Either hour is accepted. For example, if "09" was read before the tap and the page
        // opened at 10:00, the page names hour "10", which the current hour matches.
        assertTrue(page, page.equals(LocalServer.BASE + "pages/takeaction.html?hour=" + hourBefore)
                || page.equals(LocalServer.BASE + "pages/takeaction.html?hour=" + hourInEastern()));
        List<String> pages = new ArrayList<>();
        // The &cd value of every analytics hit is collected, and the take-action screen must be
        // among them.
        for (Map<String, String> hit : gaHits()) {
            pages.add(hit.get("&cd"));
        }
        assertTrue(pages.toString(), pages.contains("Watch Live/Take Action"));
    }

    /** Has the take-action feed name another page for the whole day, and answers that page. */
    static String feedVotePage() {
        String vote = LocalServer.BASE + "pages/takeaction.html?poll=vote";
        // One event spans 00:00:00 to 23:59:59, so whatever hour the test runs in, the feed names
        // the vote page.
        TakeActionApi.put("<event s=\"00:00:00\" d=\"23:59:59\" url=\"" + vote + "\"/>");
        return vote;
    }

    static void clickItem(AdapterView<?> list, String sequence) {
        // Items are matched by sequence in adapter order. The tap uses the child view at the same
        // index, so the item must be one of the laid-out rows.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (sequence.equals(((OnDemandSupport) list.getAdapter().getItem(i)).getSequence())) {
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        // Fails when no item has the sequence, instead of silently tapping nothing.
        throw new AssertionError("no item " + sequence);
    }

    public static CommonVideoController controller(AppHost host) {
        // Answers null when the top screen has no video controller.
        return (CommonVideoController) host.top().findViewById(R.id.video_controller);
    }

    static String hourInEastern() {
        // Gives a two-digit hour of the day, 00 to 23, in US/Eastern, the same form that
        // assertTakeActionPage compares.
        SimpleDateFormat format = new SimpleDateFormat("HH");
        format.setTimeZone(TimeZone.getTimeZone("US/Eastern"));
        return format.format(new Date());
    }

    static List<Map<String, String>> gaHits() {
        // A new list is returned, so clearing the tracker's hits later does not change a list a
        // caller already holds.
        return new ArrayList<>(GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication())
                .getTracker("UA-LOCAL-1").getHits());
    }
}
