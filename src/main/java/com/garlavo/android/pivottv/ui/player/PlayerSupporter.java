/*
 * Playback contract that PlayerFragment implements: video params, play, stop, pause and resume.
 */
package com.garlavo.android.pivottv.ui.player;

public interface PlayerSupporter {

    VideoParams getVideoParams();

    void playVideo();

    void stopVideo();

    void pauseVideo();

    void resumeVideo();
}
