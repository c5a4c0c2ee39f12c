/*
 * Holds the query values of one publish point request. Only type and id have setters, and format
 * starts at the AccConst default. Every other field stays null unless something outside the
 * setters fills it.
 */
package com.garlavo.android.pivottv.nlaccount.common.bean;

import com.garlavo.android.pivottv.nlaccount.AccConst;

/**
 * Request for a stream path from the publish point servlet; null fields are not sent.
 */
public class PublishPoint {

    private String type;
    private String id;
    private String bitrate;
    private String gt;
    private String event;
    /**
     * Preset so a request always carries a format, even when nothing else sets it.
     */
    private String format = AccConst.DEFAULT_PUBLISHPOINT_FORMAT;
    private String callback;
    private String token;
    private String nt;
    private String st;
    private String dur;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBitrate() {
        return bitrate;
    }

    public String getGt() {
        return gt;
    }

    public String getEvent() {
        return event;
    }

    public String getFormat() {
        return format;
    }

    public String getCallback() {
        return callback;
    }

    public String getToken() {
        return token;
    }

    public String getNt() {
        return nt;
    }

    public String getSt() {
        return st;
    }

    public String getDur() {
        return dur;
    }
}
