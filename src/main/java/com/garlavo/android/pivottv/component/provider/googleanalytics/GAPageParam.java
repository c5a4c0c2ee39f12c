/*
 * Holds the name of one analytics page view, fixed at construction and read back by getPageName; a
 * null name is kept as given.
 */
package com.garlavo.android.pivottv.component.provider.googleanalytics;

import com.garlavo.android.pivottv.component.provider.IAnalyticsParams;

/**
 * A Google Analytics page view: the page's name.
 */
public class GAPageParam implements IAnalyticsParams {

    private final String pageName;

    public GAPageParam(String pageName) {
        this.pageName = pageName;
    }

    public String getPageName() {
        return pageName;
    }
}
