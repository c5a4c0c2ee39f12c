/*
 * Prepares QoS reporting the way app start does. It loads the phone config, copies values read by
 * XPath from the local server's app config feed into ConfigManager, configures NLQoSTracker and
 * starts analytics. A CommonVideoController from the player layout is then wired to a
 * MediaTrackManager. Tests register ShadowMediaPlayer media info for the URL, open it with QoS
 * params as the player fragment does, and advance the main looper to drive heartbeats, errors and
 * stops. Reports reach QosApi asynchronously, so awaitReport waits in real time while idle
 * advances the fake clock.
 */
package com.garlavo.android.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.component.provider.STAnalyticsTracker;
import com.garlavo.android.pivottv.component.provider.Tracking;
import com.garlavo.android.pivottv.ui.player.MediaTrackManager;
import com.garlavo.android.pivottv.ui.player.VideoParams;
import com.garlavo.android.tracker.qos.NLQoSTracker;
import com.garlavo.android.tracker.qos.bean.QoSConfig;
import com.garlavo.android.tracker.qos.bean.QoSParams;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.application.config.ContainerConfigParser;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.impl.CommonVideoController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import localserver.LocalServer;
import localserver.QosApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.w3c.dom.Document;

/**
 * QoS reports of a player tracked as PlayerFragment tracks it (MediaTrackManager and the QoS
 * params it builds), with the QoS settings of the app config feed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QoSTrackingTest {

    private static final String URL = "http://localhost:18080/media/vod/1001.m3u8";
    /**
     * The report period assertTimerStopped relies on; three periods must pass with no heartbeat.
     */
    private static final long PERIOD_MS = 60000;

    private CommonVideoController mController;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        // Emptied so report counts start at zero in every test.
        QosApi.reports().clear();
        Application app = RuntimeEnvironment.getApplication();
        ConfigManager.load(new ContainerConfigParser(app), "config_phone.xml", true);
        // what the splash takes from the app config feed
        Document feed = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(LocalServer.BASE + "config/app.xml");
        // Each pair holds a ConfigManager param name and its path under /config in the feed, and
        // the value is stored as text.
        String[][] keys = {{"qosServer", "qos/server"}, {"qosPeriodTime", "qos/periodTime"},
                {"qosSiteID", "qos/siteID"}, {"qosProductID", "qos/productID"}, {"qosEnable", "qos/enable"},
                {"gaa", "gaa"}, {"logging", "logging"}, {"gaDurationInterval", "gaDurationInterval"}};
        for (String[] key : keys) {
            ConfigManager.putParam(key[0], XPathFactory.newInstance().newXPath().evaluate("/config/" + key[1], feed));
        }
        // SplashActivity.initQos
        NLQoSTracker.configureAppMeasurement(new QoSConfig.Builder(app).setAppType("android_phone")
                .setServerUrl(ConfigManager.getValue("qosServer"))
                .setUpdateInterval(Long.valueOf(ConfigManager.getValue("qosPeriodTime")))
                .setSiteID(ConfigManager.getValue("qosSiteID"))
                .setProductID(ConfigManager.getValue("qosProductID"))
                .setEnabled(Boolean.valueOf(ConfigManager.getValue("qosEnable")))
                .setStrictMode(false).build());
        STAnalyticsTracker.createInstance(app);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.fragment_video_player);
        mController = (CommonVideoController) activity.findViewById(R.id.video_controller);
        VideoParams params = new VideoParams(URL);
        params.setProgramId("1001");
        params.setName("Evening News");
        params.setTrackingParams(new Tracking(Tracking.TRACKING_CATEGORY.VIDEOS, "1001:Evening News"));
        // The track manager gets the program id, name and tracking label, as the player fragment
        // supplies them.
        mController.setMediaAnalytics(new MediaTrackManager(activity, params));
    }

    @Test
    public void releaseSendsOneStopAndStopsTheTimer() throws Exception {
        // Media of 900000 ms, which is 15 minutes, with a 100 ms preparation delay. Idling 200 ms
        // lets preparation finish, and the first report follows.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(900000, 100));
        open();
        idle(Duration.ofMillis(200));
        awaitReport(1);
        // Release must add exactly one STOP as the second report and cancel the periodic timer.
        mController.releaseMedia();
        assertEquals("STOP", awaitReport(2).get("eventType"));
        assertTimerStopped(2);
    }

    @Test
    public void playbackErrorSendsTheErrorAndStopsTheTimer() throws Exception {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(900000, 100);
        // At 5 s into playback the shadow player raises error what 100 with extra -1004; idling 6
        // s passes that point.
        info.scheduleErrorAtOffset(5000, 100, -1004);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), info);
        boolean[] completed = {false};
        mController.setOnCompletionListener(() -> completed[0] = true);
        open();
        idle(Duration.ofSeconds(6));
        Map<String, String> error = awaitReport(2);
        // the heartbeat of the prepared playback, then the error
        assertEquals("HEARTBEAT", QosApi.reports().get(0).get("eventType"));
        assertEquals("ERROR", error.get("eventType"));
        assertEquals("100", error.get("errorCode"));
        assertEquals("what=100, extra=-1004", error.get("errorMsg"));
        assertEquals(100, mController.getLastError().what);
        // the controller handles the error: the playback ends without a completion
        assertFalse(completed[0]);
        mController.releaseMedia();
        assertTimerStopped(2);
    }

    @Test
    public void noReportWhenTheFeedDisablesQoS() throws Exception {
        // Both the param and the track manager change after setUp configured the tracker; with
        // these, no report may reach the server.
        ConfigManager.putParam("qosEnable", "false");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(900000, 100));
        mController.setMediaAnalytics(new MediaTrackManager(RuntimeEnvironment.getApplication(), new VideoParams(URL)));
        open();
        idle(Duration.ofSeconds(2));
        mController.releaseMedia();
        // Half a second of real time lets any asynchronous send arrive before the list is checked
        // for emptiness.
        Thread.sleep(500);
        assertTrue(QosApi.reports().isEmpty());
    }

    /**
     * Opens the URL as PlayerActivity's PlayerFragment does (full screen, on demand).
     */
    private void open() {
        mController.setFullScreen(true);
        QoSParams.ProgramBuilder builder = new QoSParams.ProgramBuilder(true, URL, false);
        builder.setProgId("1001");
        builder.setStreamDescription("Evening News");
        MediaRequest request = new MediaRequest(URL, 1);
        // The built QoS params travel with the request under QoSParams.KEY, which is where the
        // tracking reads them.
        request.putParam(QoSParams.KEY, builder.builder());
        mController.openMedia(request);
    }

    /**
     * No heartbeat follows within three periods, and nothing is left on the main looper.
     */
    private void assertTimerStopped(int reports) throws InterruptedException {
        // This advances 180000 ms of fake time, then waits 500 ms of real time for stray reports.
        // An unchanged count and no task left on the main looper show the heartbeat timer is gone.
        idle(Duration.ofMillis(3 * PERIOD_MS));
        Thread.sleep(500);
        assertEquals(reports, QosApi.reports().size());
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /**
     * Polls every 20 ms for up to 5 s of real time for at least count reports. It returns the
     * count-th report, counting from 1, taken from a copy.
     */
    private static Map<String, String> awaitReport(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (QosApi.reports().size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("reports: " + QosApi.reports(), QosApi.reports().size() >= count);
        return new ArrayList<>(QosApi.reports()).get(count - 1);
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
