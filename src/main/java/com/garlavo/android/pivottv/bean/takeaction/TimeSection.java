/*
 * Holds a start, a duration and a URL fixed at construction, with getters only, so an instance
 * does not change once built. Events keeps an array of these beside its Event entries.
 */
package com.garlavo.android.pivottv.bean.takeaction;

import java.io.Serializable;

public class TimeSection implements Serializable {

    private static final long serialVersionUID = -7348340285771369123L;
    private long start;
    private long duration;
    private String url;

    public TimeSection(long start, long duration, String url) {
        super();
        this.start = start;
        this.duration = duration;
        this.url = url;
    }

    /**
     * @return the start
     */
    public long getStart() {
        return start;
    }

    /**
     * @return the duration
     */
    public long getDuration() {
        return duration;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

}
