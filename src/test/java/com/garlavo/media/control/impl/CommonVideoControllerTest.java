/*
 * Runs CommonVideoController from the fragment_video_player layout inside a plain Activity and
 * records, in order, what its analytics and listeners see. The MediaAnalytics set up before each
 * test logs creating and destroying trackers, each tracker is a RecordingTracker logging its
 * events to the same list, and the completion listener logs too. Tests open media through
 * Robolectric's ShadowMediaPlayer, idle the main looper where needed and compare the whole logged
 * sequence, so any added, missing or reordered call fails them.
 */
package com.garlavo.media.control.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garlavo.android.pivottv.R;
import com.garlavo.media.control.MediaAnalytics;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.core.DataType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The controller as a library, a plain Application hosting it: the error and media-switch
 * branches that the app-level player tests don't reach.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonVideoControllerTest {

    /**
     * The one URL registered with ShadowMediaPlayer, and only in the switch test, so playback
     * needs no server.
     */
    private static final String URL = "http://localhost:18080/media/vod/1001.m3u8";

    /**
     * Ordered log shared by the analytics, the completion listener and every tracker.
     */
    private final List<String> mCalls = new ArrayList<String>();
    private Activity mActivity;
    private View mRoot;
    private CommonVideoController mController;

    @Before
    public void setUp() {
        // setup() creates, starts and resumes the activity before the layout is inflated into it.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mRoot = mActivity.getLayoutInflater().inflate(R.layout.fragment_video_player, null);
        mActivity.setContentView(mRoot);
        mController = (CommonVideoController) mRoot.findViewById(R.id.video_controller);
        // Set before any openMedia, so the first open already creates and logs a tracker.
        mController.setMediaAnalytics(new MediaAnalytics() {
            @Override
            public MediaTracker createTracker(MediaControl control) {
                mCalls.add("create");
                return new RecordingTracker();
            }

            @Override
            public void destroyTracker(MediaTracker tracker) {
                mCalls.add("destroy");
            }
        });
        mController.setOnCompletionListener(new MediaControl.OnCompletionListener() {
            @Override
            public void onCompletion() {
                mCalls.add("listener completion");
            }
        });
    }

    @Test
    public void unknownSourceIsReportedAsAnError() {
        // No media info is registered for this URL; advancing the main looper one second lets the
        // failure reach the controller and its message view.
        mController.openMedia(new MediaRequest("http://localhost:18080/media/vod/none.m3u8", 1));
        idle(Duration.ofSeconds(1));
        assertFalse(mController.isPlaying());
        assertNotNull(mController.getLastError());
        TextView message = (TextView) mRoot.findViewById(R.id.m_message_text);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertTrue(message.getText().length() > 0);
        // The tracker is created and opened, then errors: no prepared, release or destroy is
        // logged.
        assertEquals(List.of("create", "open", "error"), mCalls);
    }

    @Test
    public void openingAnotherMediaReleasesTheFirstAsSwitched() {
        // MediaInfo(10000, 0) gives a 10000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(10000, 0));
        mController.openMedia(new MediaRequest(URL, 1));
        mController.openMedia(new MediaRequest(URL, 1));
        // The second open releases the first tracker as switched, destroys it and creates a new
        // one; no prepared appears because the looper is never idled.
        assertEquals(List.of("create", "open", "release switched", "destroy", "create", "open"), mCalls);
    }

    private static void idle(Duration duration) {
        // Advances the main looper's clock by the duration and runs everything that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * An inner class, so it can log to mCalls and pass mController to SimpleMediaTracker.
     */
    private class RecordingTracker extends MediaAnalytics.SimpleMediaTracker {

        RecordingTracker() {
            super(mController);
        }

        @Override
        public void trackOpen() {
            mCalls.add("open");
        }

        @Override
        public void trackPrepared(long startupTime) {
            // Each override lets SimpleMediaTracker do its own handling first, then logs;
            // trackOpen only logs.
            super.trackPrepared(startupTime);
            mCalls.add("prepared");
        }

        @Override
        public void trackCompletion() {
            super.trackCompletion();
            mCalls.add("completion");
        }

        @Override
        public void trackError(boolean isMediaPlayer) {
            super.trackError(isMediaPlayer);
            mCalls.add("error");
        }

        @Override
        public void trackRelease(boolean isMediaSwitched) {
            super.trackRelease(isMediaSwitched);
            mCalls.add(isMediaSwitched ? "release switched" : "release");
        }

        /**
         * Bitrate and codec events are not logged, so they never appear in the compared sequences.
         */
        @Override
        public void trackBitrateSwitched(DataType.IdBitrate bitrate) {
        }

        @Override
        public void trackCodecInformationReady(Map<String, String> codecInformation) {
        }
    }
}
