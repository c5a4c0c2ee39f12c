/*
 * Stand-in for the Google Analytics v3 SDK's MapBuilder (see GoogleAnalytics.java): builds the
 * hit parameters under the SDK's "&" keys.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

    private final Map<String, String> mParams = new HashMap<String, String>();

    private MapBuilder(String hitType) {
        mParams.put("&t", hitType);
    }

    public static MapBuilder createAppView() {
        return new MapBuilder("appview");
    }

    /**
     * An event hit; a null label or value is left out.
     */
    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder("event");
        builder.mParams.put("&ec", category);
        builder.mParams.put("&ea", action);
        if (label != null) {
            builder.mParams.put("&el", label);
        }
        if (value != null) {
            builder.mParams.put("&ev", String.valueOf(value));
        }
        return builder;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(mParams);
    }
}
