/*
 * Lets a tracker read the player it watches without driving it: every method here is a query, and
 * the two nested listener interfaces carry the only events this type defines, for the end of the
 * media and for full-screen changes.
 */
package com.garlavo.media.control;

import com.garlavo.media.core.DataType;

/**
 * The state of one player as the trackers read it. The video controller implements it and hands
 * itself to {@link MediaAnalytics#createTracker(MediaControl)}.
 */
public interface MediaControl {

    /**
     * The request being played, or null before the first open.
     */
    MediaRequest getMediaRequest();

    /**
     * The player settings; never null for the controllers of this library.
     */
    MediaConfigurator getConfigurator();

    boolean isLive();

    boolean isPlaying();

    boolean isFullScreen();

    /**
     * The media length in milliseconds, 0 while unknown.
     */
    int getDuration();

    /**
     * The play position in milliseconds.
     */
    long getCurrentPosition();

    /**
     * The bitrate being played (bits per second), or null when the player does not tell it.
     */
    DataType.IdBitrate getCurrentBitrate();

    /**
     * CommonVideoController always returns 0 here and from getDropFrameCount.
     */
    long getBytesLoaded();

    int getDropFrameCount();

    /**
     * The error of the last failed open or playback, or null.
     */
    MediaError getLastError();

    /**
     * The seekable window, or null when the player has none.
     */
    DataType.SeekRange getSeekRange();

    /**
     * Told when the media has played to its end.
     */
    interface OnCompletionListener {
        /**
         * CommonVideoController calls it after its tracker has heard of the completion and its
         * controls are updated.
         */
        void onCompletion();
    }

    /**
     * Told when the player enters or leaves full screen.
     */
    interface OnFullScreenChangedListener {
        void onFullScreenChanged(boolean fullscreen);
    }
}
