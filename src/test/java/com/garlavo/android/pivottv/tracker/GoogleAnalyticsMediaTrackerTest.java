/*
 * Plays a 70 s video through the player layout's CommonVideoController with a MediaTrackManager
 * attached. The test advances the main looper's clock through play, pause and resume, then reads
 * the GA tracker's hits and checks the event sequence.
 */
package com.garlavo.android.pivottv.tracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.component.provider.STAnalyticsTracker;
import com.garlavo.android.pivottv.component.provider.Tracking;
import com.garlavo.android.pivottv.ui.player.MediaTrackManager;
import com.garlavo.android.pivottv.ui.player.VideoParams;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.application.config.ContainerConfigParser;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.impl.CommonVideoController;
import com.google.analytics.tracking.android.GoogleAnalytics;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The GA media events of a player tracked as PlayerFragment tracks it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GoogleAnalyticsMediaTrackerTest {

    private static final String URL = "http://localhost:18080/media/vod/1002.m3u8";

    @Test
    public void videoEventsReachTheAnalyticsTracker() {
        Application app = RuntimeEnvironment.getApplication();
        ConfigManager.load(new ContainerConfigParser(app), "config_phone.xml", true);
        ConfigManager.putParam("gaa", "UA-LOCAL-1");
        // Durations are reported every 30 s of playback, and each Duration event carries 30 as its
        // value.
        ConfigManager.putParam("gaDurationInterval", "30");
        ConfigManager.putParam("qosEnable", "false");
        STAnalyticsTracker.createInstance(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.fragment_video_player);
        CommonVideoController controller = (CommonVideoController) activity.findViewById(R.id.video_controller);
        VideoParams params = new VideoParams(URL);
        params.setTrackingParams(new Tracking(Tracking.TRACKING_CATEGORY.VIDEOS, "1002:Late Show"));
        controller.setMediaAnalytics(new MediaTrackManager(activity, params));
        // ShadowMediaPlayer needs media info registered for the URL, or preparing it fails; here
        // the duration is 70000 ms and preparation has no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(70000, 0));

        // Worked timeline: Start at 0, Duration at 30 s, 50 Percent at 35 s (half of 70), and
        // Duration again at 60 s. The pause at 65 s and the 60 s spent paused add no events. The 6
        // s after resuming pass 70 s and give Complete.
        controller.openMedia(new MediaRequest(URL, 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        controller.pauseMedia();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        controller.resumeMedia();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        List<String> events = new ArrayList<String>();
        for (Map<String, String> hit : GoogleAnalytics.getInstance(app).getTracker("UA-LOCAL-1").getHits()) {
            // Only event hits are kept, and each must carry the Videos category and the Tracking
            // label.
            if ("event".equals(hit.get("&t"))) {
                assertEquals("Videos", hit.get("&ec"));
                assertEquals("1002:Late Show", hit.get("&el"));
                // Each entry joins the action and the value, so the list below pins both the order
                // of events and their values.
                events.add(hit.get("&ea") + " " + hit.get("&ev"));
            }
        }
        assertEquals(List.of("Video Start 0", "Video Duration 30", "Video 50 Percent 0", "Video Duration 30",
                "Video Complete 0"), events);
    }
}
