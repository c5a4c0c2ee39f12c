/*
 * Contract for a component that starts playback of given video params.
 */
package com.garlavo.android.pivottv.ui.player;

public interface PlayerPlaySupport {

    public void play(VideoParams videoParams);

}
