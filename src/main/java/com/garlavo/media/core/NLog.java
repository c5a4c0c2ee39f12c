/*
 * Writes messages and stack traces to the Android log, under a fixed tag unless another is given,
 * at one of the platform log levels.
 */
package com.garlavo.media.core;

import android.util.Log;

/**
 * The media core's log, written to the Android log.
 */
public final class NLog {

    private static final String TAG = "NeuPlayer";

    private NLog() {
    }

    public static void exception(Throwable e) {
        Log.e(TAG, Log.getStackTraceString(e));
    }

    public static void log(int level, String msg) {
        log(TAG, level, msg);
    }

    /**
     * Levels below {@link Log#VERBOSE} are logged as verbose, those above {@link Log#ASSERT} as
     * assert.
     */
    public static void log(String tag, int level, String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.println(Math.min(Math.max(level, Log.VERBOSE), Log.ASSERT), tag, String.valueOf(msg));
    }
}
