/*
 * Builds the merged media analytics for the player. A Google Analytics tracker is always added,
 * and the QoS media tracker is added unless the qosEnable config value parses as false.
 */
package com.garlavo.android.pivottv.ui.player;

import android.content.Context;

import com.garlavo.android.pivottv.tracker.GoogleAnalyticsMediaTracker;
import com.garlavo.android.tracker.Tracker;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.media.control.MediaAnalytics;

public class MediaTrackManager extends MediaAnalytics.MergedMediaAnalytics {

    public MediaTrackManager(Context context, VideoParams videoParams) {
        boolean enableQoS = stringToBool(ConfigManager.getValue("qosEnable"));

        add(GoogleAnalyticsMediaTracker.createInstance(context, videoParams));
        if (enableQoS) add(Tracker.MEDIA_ANALYSIS);
    }

    // 未配置时默认为true
    private static boolean stringToBool(String value) {
        boolean retB = true;

        if (value != null && value.length() > 0) {
            try {
                // Boolean.valueOf yields true only for "true" in any letter case. Any other
                // non-empty value, such as "yes", yields false.
                retB = Boolean.valueOf(value);
            } catch (Exception ignored) {

            }
        }

        return retB;
    }
}
