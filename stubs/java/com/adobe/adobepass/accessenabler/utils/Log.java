/*
 * Stand-in for the Adobe Pass AccessEnabler SDK (a sign-in service that can't be had here): its
 * switchable log, forwarded to android.util.Log.
 */
package com.adobe.adobepass.accessenabler.utils;

public final class Log {

    private static boolean sEnabled;

    private Log() {
    }

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static void i(String tag, String message) {
        if (sEnabled) {
            android.util.Log.i(tag, message);
        }
    }

    public static void d(String tag, String message) {
        if (sEnabled) {
            android.util.Log.d(tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (sEnabled) {
            android.util.Log.e(tag, message);
        }
    }
}
