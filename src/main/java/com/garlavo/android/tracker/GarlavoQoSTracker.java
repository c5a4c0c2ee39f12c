/*
 * Offers player-oriented entry points over NLQoSTracker, each translating one player event into
 * the inherited tracking calls.
 */
package com.garlavo.android.tracker;

import com.garlavo.android.tracker.qos.NLQoSTracker;
import com.garlavo.android.tracker.qos.bean.QoSParams;

public class GarlavoQoSTracker extends NLQoSTracker {

    public GarlavoQoSTracker(QoSParams params) {
        super(params);
    }

    public void trackOpen() {
        super.trackOpen();
    }

    public void trackRelease() {
        super.trackRelease();
        release();
    }

    /**
     * Position is reported as 0 of duration, and startTrack runs only after startup time, stream
     * type and window mode are recorded.
     */
    public void trackPrepared(long startupTime, boolean isLive, boolean isFullScreen, long duration) {
        trackStartupTime(startupTime);
        trackStreamType(isLive);
        trackWindowMode(isFullScreen);
        trackPosition(0, duration);
        startTrack();
    }

    public void trackCompletion() {
        super.trackCompletion();
        stopTrack();
    }

    /**
     * The player flag is unused; tracking stops after any reported error.
     */
    public void trackError(boolean player, int what, String extra) {
        trackError(what, extra);
        stopTrack();
    }

    /**
     * The media-switched flag is not passed on.
     */
    public void trackReset(boolean isMediaSwitched) {
        trackReset();
    }

    public void trackBitrateSwitched(int bitrate) {
        // Only whether the new bitrate is positive is recorded; for example, 0 reports false and
        // 2500 reports true.
        trackBitrateSwitched(bitrate > 0);
    }

    public void trackPlayerUpdate(long position, long duration, int bitrate, long bytesLoaded, int droppedFrame, boolean isExpansion) {
        trackPosition(position, duration);
        trackBitrate(bitrate);
        trackBytesLoaded(bytesLoaded);
        trackDropFrameCount(droppedFrame);
        trackWindowMode(isExpansion);
    }
}
