/*
 * Sends analytics to Google Analytics through one Tracker. startSession reads the tracker id from
 * config key "gaa", caches the logging flag and sends a session-start app view. pageViewed sets
 * the screen name "&cd" and sends an app view. pageClosed clears that name. trackEvent sends an
 * event hit. endSession sends a session-end hit and drops the tracker. Params of any other type
 * are ignored.
 */
package com.garlavo.android.pivottv.component.provider.googleanalytics;

import android.content.Context;
import android.util.Log;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.garlavo.android.pivottv.component.provider.IAnalyticsParams;
import com.garlavo.android.pivottv.component.provider.IAnalyticsTracker;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.application.config.ConfigManager;

/**
 * A Google Tracker Provider.
 */
public class GATracker implements IAnalyticsTracker {
    private Tracker mTracker;
    private String GA_TAG = "GA_Tracker";
    /**
     * Static, so the flag is shared by all instances. startSession sets it, and trackEvent reads
     * it.
     */
    private static boolean sISLOGGING;

    @Override
    public void startSession(Context context) {
        String gaa = ConfigManager.getValue("gaa");
        // All other methods use mTracker, so startSession must run before any of them.
        mTracker = GoogleAnalytics.getInstance(context).getTracker(gaa);
        sISLOGGING = ParseUtil.parseBoolean(ConfigManager.getValue("logging"));
        GoogleAnalytics.getInstance(context).setDryRun(false);
        GoogleAnalytics.getInstance(context).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        // The "&sc" session control field is set to "start" and then sent with the app view.
        // endSession sends "end" the same way.
        mTracker.set("&sc", "start");
        mTracker.send(MapBuilder.createAppView().build());

    }

    @Override
    public void endSession() {
        if (mTracker != null) {
            mTracker.set("&sc", "end");
            mTracker.send(MapBuilder.createAppView().build());
        }
        // After this, getTracker returns null until startSession runs again.
        mTracker = null;
    }

    @Override
    public void pageViewed(IAnalyticsParams param) {
        // Only GAPageParam is handled here, and any other param is dropped silently.
        if (param instanceof GAPageParam) {
            GAPageParam gaParam = (GAPageParam) param;
            String pagePath = gaParam.getPageName();

            // Unlike trackEvent, this reads the logging config again on every call instead of
            // using sISLOGGING.
            if (ParseUtil.parseBoolean(ConfigManager.getValue("logging"))) {
                Log.d(GA_TAG, "GA:" + ConfigManager.getValue("gaa") + " Page: " + pagePath);
            }

            // Set the name of the page in the app
            mTracker.set("&cd", pagePath);

            // Send the page view.
            mTracker.send(MapBuilder.createAppView().build());
        }
    }

    @Override
    public void pageClosed() {
        // Values set on a Tracker are sent with later hits, so clearing "&cd" keeps the closed
        // page's name off the next events.
        mTracker.set("&cd", null);
    }

    @Override
    public void trackEvent(IAnalyticsParams param) {
        // The category, action, label and value from GAEventParams are passed in that order to
        // MapBuilder.createEvent.
        if (param instanceof GAEventParams) {
            GAEventParams gaParam = (GAEventParams) param;

            if (sISLOGGING) {
                Log.d(GA_TAG,
                        "GA:" + ConfigManager.getValue("gaa") + " Event: " + gaParam.getCategory() + ", "
                                + gaParam.getAction() + ", " + gaParam.getLabel() + ", " + gaParam.getValue());
            }

            // Send the event view.
            mTracker.send(MapBuilder.createEvent(gaParam.getCategory(), gaParam.getAction(), gaParam.getLabel(),
                    gaParam.getValue()).build());
        }
    }

    @Override
    public Tracker getTracker() {
        return mTracker;
    }

}
