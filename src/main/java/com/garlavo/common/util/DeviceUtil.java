package com.garlavo.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/**
 * Device facts sent to servers: the device id, the app version, the User-Agent, the OS and the
 * network type.
 */
public final class DeviceUtil {

    private static final String PREFS = "common_device";

    private static final String KEY_DEVICE_ID = "deviceId";

    private DeviceUtil() {}

    /**
     * The Android id when the system has one, else a random id kept in the preferences, so the id
     * stays the same from one start to the next.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (id == null || id.length() == 0) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            id = prefs.getString(KEY_DEVICE_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_DEVICE_ID, id).apply();
            }
        }
        return id;
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
                    .versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getNLUserAgent(Context context, String appName) {
        return appName + "/" + getAppVersionName(context) + " (" + getOS() + "; " + Build.MODEL
                + ")";
    }

    public static String getOS() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * The type name of the active network, or "NONE" without one.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null ? "NONE" : info.getTypeName();
    }
}
