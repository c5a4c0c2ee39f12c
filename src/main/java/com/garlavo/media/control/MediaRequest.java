/*
 * Pairs a media URL, fixed at construction, with a mutable map of named parameters that trackers
 * look up; an unknown key gives null.
 */
package com.garlavo.media.control;

import java.util.HashMap;

/**
 * What to play: the media URL, its type and the parameters the trackers read (by key).
 */
public class MediaRequest {

    private final String mUrl;
    /**
     * Keys are unique: putting a key again replaces its value.
     */
    private final HashMap<String, Object> mParams = new HashMap<String, Object>();

    /**
     * The type names the kind of media; the players here find the format from the stream itself.
     */
    public MediaRequest(String url, int type) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public void putParam(String key, Object value) {
        mParams.put(key, value);
    }

    public Object getParam(String key) {
        return mParams.get(key);
    }
}
