/*
 * Stand-in for the Google Analytics v3 SDK's Logger (see GoogleAnalytics.java): the level decides
 * whether the stand-in's trackers log each hit.
 */
package com.google.analytics.tracking.android;

public interface Logger {

    enum LogLevel {
        VERBOSE, INFO, WARNING
    }

    void setLogLevel(LogLevel level);

    LogLevel getLogLevel();

    class DefaultLogger implements Logger {

        private LogLevel mLevel = LogLevel.WARNING;

        @Override
        public void setLogLevel(LogLevel level) {
            mLevel = level;
        }

        @Override
        public LogLevel getLogLevel() {
            return mLevel;
        }
    }
}
