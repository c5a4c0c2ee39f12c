/*
 * Gates analytics on an isEnableGaa config flag, read once and cached for the process, and
 * forwards page-opened and page-closed events to the STAnalyticsTracker instance for the
 * activity's application.
 */
package com.garlavo.android.pivottv.util;

import android.app.Activity;

import com.garlavo.android.pivottv.component.provider.STAnalyticsTracker;
import com.garlavo.android.pivottv.component.provider.googleanalytics.GAPageParam;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;

public class GaaUtil {

    private static Boolean isEnableGaa;

    public static boolean isEnableGaa() {
        if (isEnableGaa == null) {
            isEnableGaa = ParseUtil.parseBoolean(ConfigManager.getValue("isEnableGaa"));
        }

        return isEnableGaa;
    }

    /**
     * Skipped when tracking is off, the activity is null, or the page name is blank.
     */
    public static void trackPageViewed(Activity activity, String pageName) {
        if (!isEnableGaa() || activity == null || StringUtil.isBlankSpace(pageName)) {
            return;
        }

        STAnalyticsTracker.getInstance(activity.getApplication()).pageViewed(new GAPageParam(pageName));
    }

    public static void trackPageClosed(Activity activity) {
        if (!isEnableGaa() || activity == null) {
            return;
        }

        STAnalyticsTracker.getInstance(activity.getApplication()).pageClosed();
    }
}
