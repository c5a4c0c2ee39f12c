/*
 * Gathers the strings a QoS report carries about the window mode, user, network, device, operator,
 * client and app, plus a first-launch flag and random view ids. Every getter reads the system
 * again on each call and keeps nothing between calls. The only stored state is the launch flag in
 * the private shared preferences file named by PREFERENCES. isNewLaunch stays true until
 * updateLaunchApp has written that flag, and is false from then on for the life of the app's data.
 */
package com.garlavo.android.tracker.qos.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.garlavo.android.tracker.qos.bean.QoS;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * Device, network and app facts for the QoS reports, read without any permission beyond network
 * state.
 */
public final class QoSUtil {

    /**
     * Both launch methods must use this file and KEY_LAUNCHED. Changing either makes every
     * installation report a new launch again.
     */
    private static final String PREFERENCES = "garlavo_qos";
    private static final String KEY_LAUNCHED = "launched";

    private QoSUtil() {
    }

    public static String formatWindowMode(boolean isFullscreen) {
        return isFullscreen ? QoS.WINDOWS_MODE_FULLSCREEN : QoS.WINDOWS_MODE_NORMAL;
    }

    /**
     * The MD5 digest of the user id as hex pairs joined by "-", so no report carries the name
     * itself.
     */
    public static String encryptUserID(String userID) {
        try {
            // A null userID throws here and is caught below, like a missing MD5 provider, so the
            // method returns null instead of failing.
            byte[] digest = MessageDigest.getInstance("MD5").digest(userID.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                if (builder.length() > 0) {
                    builder.append('-');
                }
                // Masking with 0xFF formats the byte as unsigned: -1 gives "ff" and 5 gives "05".
                // The 16 digest bytes make 16 pairs and 15 dashes, 47 characters in all.
                builder.append(String.format("%02x", b & 0xFF));
            }
            return builder.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * "WIFI", "ETHERNET", "2G", "3G", "4G", "5G" or "NONE".
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager, no active network, or a network that is still connecting
        // all report "NONE".
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // The transport type is checked first, so Wi-Fi and Ethernet never look at the mobile
        // subtype.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ETHERNET";
            default:
                break;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            // Every subtype not listed above reports "3G". That includes unknown subtypes and
            // those of other transports that reach this switch.
            default:
                return "3G";
        }
    }

    /**
     * "android_pad" on screens at least 600dp wide, else "android_phone".
     */
    public static String getAppType(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // smallestScreenWidthDp is the shorter side in dp, so rotation doesn't change the answer:
        // 411 gives "android_phone" and 800 gives "android_pad".
        return configuration.smallestScreenWidthDp >= 600 ? "android_pad" : "android_phone";
    }

    public static String getOsVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getDeviceType() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The mobile operator's name, or null without one.
     */
    public static String getPhoneProviderName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // An empty operator name is reported as null too, so callers only have to test for null.
        String name = manager == null ? null : manager.getNetworkOperatorName();
        return TextUtils.isEmpty(name) ? null : name;
    }

    /**
     * Apps cannot read the hardware address since Android 6 (it reads as 02:00:00:00:00:00 for
     * all), so there is none and callers use the device id.
     */
    public static String getMac(Context context) {
        return null;
    }

    /**
     * The device's ANDROID_ID.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getClientId(Context context) {
        String mac = getMac(context);
        // getMac always returns null, so the client id is always the ANDROID_ID from getDeviceId.
        return mac != null ? mac : getDeviceId(context);
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * True until {@link #updateLaunchApp(Context)} has run once for this installation.
     */
    public static boolean isNewLaunch(Context context) {
        return !context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(KEY_LAUNCHED, false);
    }

    public static void updateLaunchApp(Context context) {
        // apply writes to disc in the background but updates the in-memory preferences at once, so
        // isNewLaunch is false straight after this call.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(KEY_LAUNCHED, true).apply();
    }

    public static String generateViewID() {
        // Returns a new random UUID on every call, in its 36-character form with dashes.
        return UUID.randomUUID().toString();
    }
}
