package com.garlavo.media.control;

/**
 * Player settings read by the trackers.
 */
public interface MediaConfigurator {

    /**
     * The bandwidth (kbps) chosen by hand, or 0 when the player switches bitrates by itself.
     */
    int getDefaultBandwidth();
}
