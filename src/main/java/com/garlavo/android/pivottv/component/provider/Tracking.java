/*
 * A serializable pair of a fixed tracking category and a free-text label. Both values are set once
 * in the constructor and are only read afterwards.
 */
package com.garlavo.android.pivottv.component.provider;

import java.io.Serializable;

/**
 * Params for tracker.
 */
public class Tracking implements Serializable {
    private static final long serialVersionUID = 1858244218376851708L;

    /**
     * The only categories a Tracking can carry.
     */
    public static enum TRACKING_CATEGORY {
        CHANNEL_LIVE, VIDEOS
    }

    private final TRACKING_CATEGORY category;
    private final String label;

    public Tracking(TRACKING_CATEGORY category, String label) {
        this.category = category;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public TRACKING_CATEGORY getCategory() {
        return category;
    }
}
