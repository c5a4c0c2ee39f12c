/*
 * Stand-in for the Google Analytics v3 SDK's Logger (see GoogleAnalytics.java): the app sets its
 * level; the stand-in's trackers log each hit whatever the level.
 */
package com.google.analytics.tracking.android;

public interface Logger {

    enum LogLevel {
        VERBOSE
    }

    void setLogLevel(LogLevel level);

    class DefaultLogger implements Logger {

        @Override
        public void setLogLevel(LogLevel level) {
        }
    }
}
