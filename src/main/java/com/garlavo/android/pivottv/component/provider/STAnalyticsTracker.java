/*
 * Keeps one app-wide IAnalyticsTracker in a static field, and that tracker is always a GATracker.
 * getInstance creates it on first use. createInstance ends any running session before it starts a
 * new one. end closes the session and clears the field.
 */
package com.garlavo.android.pivottv.component.provider;

import android.content.Context;

import com.garlavo.android.pivottv.component.provider.googleanalytics.GATracker;

/**
 * Support Tracker Engine
 */
public class STAnalyticsTracker {

    private static IAnalyticsTracker sTracker;

    public static void createInstance(Context appContext) {
        if (sTracker != null) {
            sTracker.endSession();
        }
        sTracker = new GATracker();

        sTracker.startSession(appContext);
    }

    public static IAnalyticsTracker getInstance(Context context) {
        if (sTracker == null) {
            createInstance(context);
        }
        return sTracker;
    }

    public static void end() {
        if (sTracker != null) {
            sTracker.endSession();
        }
        sTracker = null;
    }

}
