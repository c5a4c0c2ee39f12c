/*
 * Holds the four values of one analytics event, all fixed at construction.
 */
package com.garlavo.android.pivottv.component.provider.googleanalytics;

import com.garlavo.android.pivottv.component.provider.IAnalyticsParams;

/**
 * A Google Analytics event: category, action, label and value.
 */
public class GAEventParams implements IAnalyticsParams {

    private final String category;
    private final String action;
    private final String label;
    /**
     * A primitive, so there is no way to leave it unset.
     */
    private final long value;

    public GAEventParams(String category, String action, String label, long value) {
        this.category = category;
        this.action = action;
        this.label = label;
        this.value = value;
    }

    public String getCategory() {
        return category;
    }

    public String getAction() {
        return action;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Boxes the primitive on each call, so it never returns null.
     */
    public Long getValue() {
        return value;
    }
}
