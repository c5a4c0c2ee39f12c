/*
 * Works as a static logging switch: nothing is logged until initialize turns it on, and every tag
 * then carries the prefix built there.
 */
package com.garlavo.common.application;

/**
 * Application log that forwards to android.util.Log while enabled, with the tag prefixed by the
 * application name and version.
 */
public final class Log {

    private static String sPrefix = "";

    private static boolean sEnabled;

    private Log() {}

    public static void initialize(String appName, String appVersionName, boolean enabled) {
        // For example, initialize("App", "1.0", true) makes the tag "Net" log as "App(1.0)-Net".
        sPrefix = appName + "(" + appVersionName + ")-";
        sEnabled = enabled;
    }

    public static void i(String tag, String msg) {
        if (sEnabled) {
            // String.valueOf passes a null message on as the text "null".
            android.util.Log.i(sPrefix + tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (sEnabled) {
            android.util.Log.e(sPrefix + tag, String.valueOf(msg));
        }
    }
}
