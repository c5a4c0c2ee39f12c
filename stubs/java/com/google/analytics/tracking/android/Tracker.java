/*
 * Stand-in for the Google Analytics v3 SDK's Tracker (see GoogleAnalytics.java): each hit sent is
 * the tracker's fields with the hit's parameters over them; it is kept, logged and sent nowhere.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private static final String TAG = "GAv3";

    private final GoogleAnalytics mAnalytics;
    private final Map<String, String> mFields = new HashMap<String, String>();
    private final List<Map<String, String>> mHits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    Tracker(String trackingId, GoogleAnalytics analytics) {
        mAnalytics = analytics;
        mFields.put("&tid", trackingId);
    }

    /**
     * Sets a field for this and later hits; a null value removes it.
     */
    public synchronized void set(String key, String value) {
        if (value == null) {
            mFields.remove(key);
        } else {
            mFields.put(key, value);
        }
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(mFields);
        hit.putAll(params);
        mHits.add(hit);
        Log.i(TAG, (mAnalytics.isDryRun() ? "dry run hit: " : "hit: ") + hit);
    }

    /**
     * The hits sent so far, oldest first.
     */
    public List<Map<String, String>> getHits() {
        return mHits;
    }
}
