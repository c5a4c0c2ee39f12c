/*
 * Builds feed and logo URLs from ConfigManager values, some with a key/value substitution table,
 * and maps task errors to an error state on a LoadingView. None of the methods here read their
 * Context parameter.
 */
package com.garlavo.android.pivottv.util;

import android.content.Context;

import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.assist.PivotTask;
import com.garlavo.common.widget.LoadingView;
import com.garlavo.framework.application.config.ConfigManager;

import java.net.URLEncoder;

public class FeedUtil {

    public static boolean isGEO(String gotDataString) {
        return false;
    }

    /**
     * The keyword is encoded with the configured charset before substitution; if encoding throws,
     * the raw key is substituted instead. Whitespace around the resulting URL is trimmed.
     */
    public static String getSearchFeedUrl(Context context, String key) {
        try {
            key = URLEncoder.encode(key, ConfigManager.getValue("charsetName"));
        } catch (Exception e) {
        }
        return ConfigManager.getValue("searchFeedUrl", null, new String[][]{{"keyword", key}}).trim();
    }

    public static String getHomeOnDemndFeedUrl(Context context) {
        return ConfigManager.getValue("homeOnDemandFeedUrl");
    }

    public static String getFeaturesFeedUrl(Context context) {
        return ConfigManager.getValue("featuresFeedUrl");
    }

    /**
     * Same featuresFeedUrl value as getFeaturesFeedUrl, but with the pair {catOnDemand_Features,
     * id} passed for substitution.
     */
    public static String getFeaturesFeedUrlById(Context context, String id) {
        return ConfigManager.getValue("featuresFeedUrl", null,
                                      new String[][]{{"catOnDemand_Features", id}});
    }

    public static String getSeriesFeedUrl(Context context) {
        return ConfigManager.getValue("locCatServer");
    }

    /**
     * True selects the features feed, false the locCatServer value.
     */
    public static String getOnDemandFeedUrl(Context context, boolean mIsChooseFeachers) {
        return mIsChooseFeachers ? getFeaturesFeedUrl(context) : getSeriesFeedUrl(context);
    }

    /**
     * Connection errors and not-found offer retry, while geo-blocking shows its message with retry
     * turned off. Any other error value also gets the not-found message with retry. The error must
     * be non-null, or the switch throws.
     */
    public static void errorStation(LoadingView loadingView, PivotTask.ERROR error) {
        switch (error) {
            case CONNECTION_ERROR:
                loadingView.setSupportRetryView(true);
                loadingView.showError(R.string.LOADING_RETRY);
                break;

            case GEO_BLOCKED_AREA:
                loadingView.setSupportRetryView(false);
                loadingView.showError(R.string.COMMON_ALERT_DIALOG_BLOCKED_GEO);
                break;

            case DATA_NOT_FOUND:
            default:
                loadingView.setSupportRetryView(true);
                loadingView.showError(R.string.VIDEOS_NOT_FOUND);
                break;
        }
    }

    /**
     * Returns null if either part is null; e.g. server 'a' and id '42' give 'a/42_m_1.png'.
     */
    public static String getMvpdLogoUrl(String server, String id) {
        if (server == null || id == null) {
            return null;
        }

        return server + "/" + id + "_m_1.png";
    }

    /**
     * Same as the logo URL but with the _m_2 suffix, e.g. 'a/42_m_2.png'.
     */
    public static String getMvpdSmallLogoUrl(String server, String id) {
        if (server == null || id == null) {
            return null;
        }

        return server + "/" + id + "_m_2.png";
    }

    public static String getNoProviderUrl() {
        return ConfigManager.getValue("locMVPDOtherProvider");
    }
}
