/*
 * Stand-in for the Google Analytics v3 SDK (com.google.analytics.tracking.android), which can't be
 * had here. Only the members the app calls: it makes trackers that keep and log the hits they are
 * given, and sends nothing.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private final HashMap<String, Tracker> mTrackers = new HashMap<String, Tracker>();
    private final Logger mLogger = new Logger.DefaultLogger();
    private boolean mDryRun;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /**
     * The tracker for the tracking id, the same one for each call with that id.
     */
    public synchronized Tracker getTracker(String trackingId) {
        Tracker tracker = mTrackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(trackingId, this);
            mTrackers.put(trackingId, tracker);
        }
        return tracker;
    }

    /**
     * Here it only changes the prefix Tracker.send logs, since nothing is sent anyway; the SDK's
     * dry run stops dispatch.
     */
    public void setDryRun(boolean dryRun) {
        mDryRun = dryRun;
    }

    boolean isDryRun() {
        return mDryRun;
    }

    public Logger getLogger() {
        return mLogger;
    }
}
