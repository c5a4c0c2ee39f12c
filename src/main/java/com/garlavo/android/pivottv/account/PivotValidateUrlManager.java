/*
 * Holds one app-wide ValidateStreamUrlManager built from the given encryption and CDN tracker
 * settings; createInstance must run before getInstance, which throws NullPointerException until
 * then.
 */
package com.garlavo.android.pivottv.account;

import android.content.Context;

import com.garlavo.android.pivottv.nlaccount.enctypt.ValidateStreamUrlManager;
import com.garlavo.android.pivottv.nlaccount.enctypt.bean.CdnTrackerConfig;
import com.garlavo.android.pivottv.nlaccount.enctypt.bean.EnctyptConfig;

public class PivotValidateUrlManager extends ValidateStreamUrlManager {
    private static PivotValidateUrlManager sManager;

    /**
     * Each call replaces the stored instance, so a later call discards the earlier configuration
     * for every later getInstance caller.
     */
    public static void createInstance(Context context, EnctyptConfig mEnctyptConfig, CdnTrackerConfig mCdnTrackerConfig) {
        sManager = new PivotValidateUrlManager(context,mEnctyptConfig,mCdnTrackerConfig);
    }

    public static PivotValidateUrlManager getInstance() {
        if (sManager == null) {
            throw new NullPointerException("Must call the \"createInstance()\" method before!!!");
        }
        return sManager;
    }

    public PivotValidateUrlManager(Context context, EnctyptConfig mEnctyptConfig, CdnTrackerConfig mCdnTrackerConfig) {
        super(context, mEnctyptConfig, mCdnTrackerConfig);
    }

}
