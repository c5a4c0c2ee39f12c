/*
 * Connects a player to its analytics: the controller asks createTracker for a tracker on each
 * open, calls that tracker's callbacks as playback moves, and ends with trackRelease before
 * handing it to destroyTracker. Three ready implementations are given. SimpleMediaTracker polls
 * the play position on the main looper between the events that start and stop playback;
 * WrappedMediaTracker forwards to an optional inner tracker; and MergedMediaAnalytics fans one
 * open out to many child analytics, later returning each child's tracker to the child that made
 * it.
 */
package com.garlavo.media.control;

import android.os.Handler;
import android.os.Looper;

import com.garlavo.media.core.DataType;

import java.util.ArrayList;
import java.util.Map;

/**
 * Makes one tracker for each media a controller opens; the controller then calls the tracker's
 * callbacks as playback goes on and gives it back to {@link #destroyTracker} on release.
 */
public interface MediaAnalytics {

    /**
     * Returns the tracker for the media the control has just opened, or null to track nothing.
     */
    MediaTracker createTracker(MediaControl control);

    /**
     * Called with a tracker this analytics returned from createTracker, once the controller has
     * finished with it.
     */
    void destroyTracker(MediaTracker tracker);

    /**
     * The playback callbacks, all called on the main thread.
     */
    interface MediaTracker {

        /**
         * CommonVideoController calls it right after createTracker, before the platform player is
         * created.
         */
        void trackOpen();

        /**
         * @param startupTime milliseconds from open to prepared
         */
        void trackPrepared(long startupTime);

        /**
         * CommonVideoController passes true, for pauses made through pauseMedia.
         */
        void trackPause(boolean userRequested);

        void trackResume(boolean userRequested);

        void trackSeek(long position);

        void trackSeekCompleted();

        void trackCompletion();

        /**
         * @param isMediaPlayer true when the error comes from the player rather than the request
         */
        void trackError(boolean isMediaPlayer);

        void trackReset(boolean isMediaSwitched);

        /**
         * @param isMediaSwitched true when another media is opened in its place
         */
        void trackRelease(boolean isMediaSwitched);

        void trackBitrateSwitched(DataType.IdBitrate bitrate);

        void trackCodecInformationReady(Map<String, String> codecInformation);
    }

    /**
     * A tracker that does nothing but report the play position: every second from prepared or
     * resumed until paused, completed, reset or released, or at the interval given to
     * {@link #startUpdatePosition(int)}.
     */
    class SimpleMediaTracker implements MediaTracker {

        /**
         * Milliseconds between position reports, until startUpdatePosition sets another interval.
         */
        private static final int DEFAULT_UPDATE_INTERVAL = 1000;

        /**
         * The control whose position is read on each report; subclasses can read its other state
         * too.
         */
        protected MediaControl mPlayer;

        /**
         * Bound to the main looper, so position reports run on the main thread whatever thread
         * starts them.
         */
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        /**
         * Kept after startUpdatePosition so that later prepared and resume events restart the
         * reports at that same rate.
         */
        private int mUpdateInterval = DEFAULT_UPDATE_INTERVAL;

        /**
         * Reports the position and then posts itself again, so it repeats every mUpdateInterval
         * milliseconds until its callbacks are removed; a changed interval applies from the next
         * post.
         */
        private final Runnable mUpdatePosition = new Runnable() {
            @Override
            public void run() {
                trackPositionUpdate(mPlayer.getCurrentPosition());
                mHandler.postDelayed(this, mUpdateInterval);
            }
        };

        public SimpleMediaTracker(MediaControl control) {
            mPlayer = control;
        }

        /**
         * Removing the pending runnable first keeps a single report loop; with interval 500 the
         * first report comes 500 ms after the call and then every 500 ms, and calling again
         * restarts the wait from zero.
         */
        public void startUpdatePosition(int interval) {
            mUpdateInterval = interval;
            mHandler.removeCallbacks(mUpdatePosition);
            mHandler.postDelayed(mUpdatePosition, interval);
        }

        /**
         * Does nothing when no report is pending.
         */
        public void stopUpdatePosition() {
            mHandler.removeCallbacks(mUpdatePosition);
        }

        /**
         * Hook for subclasses; the base class ignores the position.
         */
        protected void trackPositionUpdate(long position) {
        }

        @Override
        public void trackOpen() {
        }

        @Override
        public void trackPrepared(long startupTime) {
            // Reports begin once the media is ready, at the current interval.
            startUpdatePosition(mUpdateInterval);
        }

        @Override
        public void trackPause(boolean userRequested) {
            // Every event that halts playback stops the reports, so after trackRelease the handler
            // holds no pending report.
            stopUpdatePosition();
        }

        @Override
        public void trackResume(boolean userRequested) {
            // Resuming restarts the wait, so the first report comes a full interval later.
            startUpdatePosition(mUpdateInterval);
        }

        @Override
        public void trackSeek(long position) {
        }

        @Override
        public void trackSeekCompleted() {
        }

        @Override
        public void trackCompletion() {
            stopUpdatePosition();
        }

        @Override
        public void trackError(boolean isMediaPlayer) {
            stopUpdatePosition();
        }

        @Override
        public void trackReset(boolean isMediaSwitched) {
            stopUpdatePosition();
        }

        @Override
        public void trackRelease(boolean isMediaSwitched) {
            stopUpdatePosition();
        }

        @Override
        public void trackBitrateSwitched(DataType.IdBitrate bitrate) {
        }

        @Override
        public void trackCodecInformationReady(Map<String, String> codecInformation) {
        }
    }

    /**
     * A tracker that hands every callback on to an inner tracker, when there is one.
     */
    class WrappedMediaTracker implements MediaTracker {

        /**
         * Set by subclasses or code in this package; while it is null every callback is dropped.
         */
        protected MediaTracker mInnerTracker;

        @Override
        public void trackOpen() {
            if (mInnerTracker != null) mInnerTracker.trackOpen();
        }

        @Override
        public void trackPrepared(long startupTime) {
            if (mInnerTracker != null) mInnerTracker.trackPrepared(startupTime);
        }

        @Override
        public void trackPause(boolean userRequested) {
            if (mInnerTracker != null) mInnerTracker.trackPause(userRequested);
        }

        @Override
        public void trackResume(boolean userRequested) {
            if (mInnerTracker != null) mInnerTracker.trackResume(userRequested);
        }

        @Override
        public void trackSeek(long position) {
            if (mInnerTracker != null) mInnerTracker.trackSeek(position);
        }

        @Override
        public void trackSeekCompleted() {
            if (mInnerTracker != null) mInnerTracker.trackSeekCompleted();
        }

        @Override
        public void trackCompletion() {
            if (mInnerTracker != null) mInnerTracker.trackCompletion();
        }

        @Override
        public void trackError(boolean isMediaPlayer) {
            if (mInnerTracker != null) mInnerTracker.trackError(isMediaPlayer);
        }

        @Override
        public void trackReset(boolean isMediaSwitched) {
            if (mInnerTracker != null) mInnerTracker.trackReset(isMediaSwitched);
        }

        @Override
        public void trackRelease(boolean isMediaSwitched) {
            if (mInnerTracker != null) mInnerTracker.trackRelease(isMediaSwitched);
        }

        @Override
        public void trackBitrateSwitched(DataType.IdBitrate bitrate) {
            if (mInnerTracker != null) mInnerTracker.trackBitrateSwitched(bitrate);
        }

        @Override
        public void trackCodecInformationReady(Map<String, String> codecInformation) {
            if (mInnerTracker != null) mInnerTracker.trackCodecInformationReady(codecInformation);
        }
    }

    /**
     * Several analytics as one: each open gets a tracker from every child that makes one, and
     * each callback reaches them all in the order the children were added.
     */
    class MergedMediaAnalytics implements MediaAnalytics {

        /**
         * Kept by reference: adding the same analytics twice makes it create two trackers for each
         * open.
         */
        private final ArrayList<MediaAnalytics> mAnalytics = new ArrayList<MediaAnalytics>();

        public void add(MediaAnalytics analytics) {
            mAnalytics.add(analytics);
        }

        @Override
        public MediaTracker createTracker(MediaControl control) {
            // Each open gets a fresh MergedTracker, so trackers of different media never share
            // lists.
            MergedTracker merged = new MergedTracker();
            for (MediaAnalytics analytics : mAnalytics) {
                MediaTracker tracker = analytics.createTracker(control);
                // A child that returns null goes into neither list, so it is neither called back
                // nor asked to destroy anything.
                if (tracker != null) {
                    merged.mOwners.add(analytics);
                    merged.mTrackers.add(tracker);
                }
            }
            // With no tracker from any child the result is null, which tells the controller to
            // track nothing; with two children where only the second returns a tracker, the merged
            // tracker holds just that one.
            return merged.mTrackers.isEmpty() ? null : merged;
        }

        @Override
        public void destroyTracker(MediaTracker tracker) {
            // Trackers not made by this createTracker are ignored, and so is null.
            if (tracker instanceof MergedTracker) {
                MergedTracker merged = (MergedTracker) tracker;
                for (int i = 0; i < merged.mTrackers.size(); i++) {
                    // Each tracker goes back to the analytics that created it, in creation order.
                    merged.mOwners.get(i).destroyTracker(merged.mTrackers.get(i));
                }
            }
        }

        /**
         * Holds the trackers of one open; each callback loops over mTrackers in order, so an
         * exception from one tracker stops the ones after it.
         */
        private static class MergedTracker implements MediaTracker {

            /**
             * Filled together with mTrackers and always the same length, so mOwners.get(i) is the
             * child that made mTrackers.get(i).
             */
            final ArrayList<MediaAnalytics> mOwners = new ArrayList<MediaAnalytics>();
            final ArrayList<MediaTracker> mTrackers = new ArrayList<MediaTracker>();

            @Override
            public void trackOpen() {
                for (MediaTracker t : mTrackers) t.trackOpen();
            }

            @Override
            public void trackPrepared(long startupTime) {
                for (MediaTracker t : mTrackers) t.trackPrepared(startupTime);
            }

            @Override
            public void trackPause(boolean userRequested) {
                for (MediaTracker t : mTrackers) t.trackPause(userRequested);
            }

            @Override
            public void trackResume(boolean userRequested) {
                for (MediaTracker t : mTrackers) t.trackResume(userRequested);
            }

            @Override
            public void trackSeek(long position) {
                for (MediaTracker t : mTrackers) t.trackSeek(position);
            }

            @Override
            public void trackSeekCompleted() {
                for (MediaTracker t : mTrackers) t.trackSeekCompleted();
            }

            @Override
            public void trackCompletion() {
                for (MediaTracker t : mTrackers) t.trackCompletion();
            }

            @Override
            public void trackError(boolean isMediaPlayer) {
                for (MediaTracker t : mTrackers) t.trackError(isMediaPlayer);
            }

            @Override
            public void trackReset(boolean isMediaSwitched) {
                for (MediaTracker t : mTrackers) t.trackReset(isMediaSwitched);
            }

            @Override
            public void trackRelease(boolean isMediaSwitched) {
                for (MediaTracker t : mTrackers) t.trackRelease(isMediaSwitched);
            }

            @Override
            public void trackBitrateSwitched(DataType.IdBitrate bitrate) {
                for (MediaTracker t : mTrackers) t.trackBitrateSwitched(bitrate);
            }

            @Override
            public void trackCodecInformationReady(Map<String, String> codecInformation) {
                for (MediaTracker t : mTrackers) t.trackCodecInformationReady(codecInformation);
            }
        }
    }
}
