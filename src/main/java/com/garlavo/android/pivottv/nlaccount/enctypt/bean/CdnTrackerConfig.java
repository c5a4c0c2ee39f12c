/*
 * Holds the three CDN tracking settings as final values fixed at construction, with no setters. A
 * settings change needs a new object. Nothing checks the ids, so they may be null even when enable
 * is true.
 */
package com.garlavo.android.pivottv.nlaccount.enctypt.bean;

/**
 * CDN tracking settings: on/off (enableCdnTracking), the tracking id (app) and the tracking
 * device id (cdnTrackingDeviceId) added to each stream URL.
 */
public class CdnTrackerConfig {

    private final boolean enable;
    private final String trackingId;
    private final String trackingDeviceId;

    public CdnTrackerConfig(boolean enable, String trackingId, String trackingDeviceId) {
        this.enable = enable;
        this.trackingId = trackingId;
        this.trackingDeviceId = trackingDeviceId;
    }

    public boolean isEnable() {
        return enable;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public String getTrackingDeviceId() {
        return trackingDeviceId;
    }
}
