package com.garlavo.android.pivottv.component.provider;

import android.content.Context;

import com.google.analytics.tracking.android.Tracker;

/**
 * The Tracker Provider Interface.
 */
public interface IAnalyticsTracker {

    /**
     * starting the tracker.
     *
     * @param context
     */
    public void startSession(Context context);

    /**
     * ending the tracker
     */
    public void endSession();

    /**
     * tracking a page.
     *
     * @param param
     */
    public void pageViewed(IAnalyticsParams param);

    /**
     * tracking a closed page.
     */
    public void pageClosed();

    /**
     * tracking an event.
     *
     * @param param
     */
    public void trackEvent(IAnalyticsParams param);

    /**
     * Returns the tracker of the underlying engine; for the Google engine this is null after
     * endSession, so callers must check it.
     */
    public Tracker getTracker();

}
