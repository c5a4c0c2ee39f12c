/*
 * Writes info, debug and error messages through the Adobe Pass Log class under one shared tag,
 * prefixing each with the caller's name in brackets. Before the first message it logs the library
 * version from INFO, tracked by the static flag sIsLogedVersion.
 */
package com.garlavo.android.adobepass.util;

import com.adobe.adobepass.accessenabler.utils.Log;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeListenerSupporter;

public class AdobeLog{

    private static final String S_GARLAVO_ADOBE_TAG = "AdobePassGarlaVo";
    private static boolean sIsLogedVersion = false;

    /**
     * Formats a listener callback as [LISTENER-CALLED][simple class name][runtime class
     * name][reason]; either name becomes null when its argument is null.
     */
    public static void d(String clazz, final Class<? extends AdobeListenerSupporter> listenerClazz, final AdobeListenerSupporter listener, String reason) {
        AdobeLog.doD(clazz, "[LISTENER-CALLED][" + getSuperClass(listenerClazz) + "][" + getInstanceName(listener) + "][" + reason + "]");
    }

    private static String getInstanceName(AdobeListenerSupporter listener) {
        return (listener == null) ? null : listener.getClass().getName();
    }

    private static String getSuperClass(Class<?> listenerClazz) {
        return (listenerClazz == null) ? null : listenerClazz.getSimpleName();
    }

    public static void i(String clazz, String reason) {
        doI(clazz, reason);
    }

    public static void d(String clazz, String reason) {
        doD(clazz, reason);
    }

    public static void e(String clazz, String reason) {
        doE(clazz, reason);
    }

    private static void doI(String clazz, String message) {
        if (!sIsLogedVersion) {
            logVersion();
        }
        Log.i(S_GARLAVO_ADOBE_TAG, "[" + clazz + "] " + message);
    }


    private static void doE(String clazz, String message) {
        if (!sIsLogedVersion) {
            logVersion();
        }
        Log.e(S_GARLAVO_ADOBE_TAG, "[" + clazz + "] " + message);
    }


    private static void doD(String clazz, String message) {
        if (!sIsLogedVersion) {
            logVersion();
        }
        Log.d(S_GARLAVO_ADOBE_TAG, "[" + clazz + "] " + message);

    }

    private static void logVersion() {
        // The flag is set before calling doD so that doD's own check sees it and does not call
        // logVersion again, which would recurse without end.
        sIsLogedVersion = true;
        doD("GarlaVo AdobePass Lib Version", INFO.S_VERSION + " (LocalVersion:" + INFO.S_LOCAL_VERSION + ")");
    }

}
