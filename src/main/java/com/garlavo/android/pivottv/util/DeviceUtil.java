/*
 * Classifies the device from an integer resource, reads a test-mode flag from config, and builds a
 * plain-text report of build, screen, app and OS details that can be mailed through a SENDTO
 * intent. The device type and the test-mode flag are each computed on first use and cached in
 * static fields for the rest of the process, so later calls ignore their arguments for these
 * values. Type codes 0, 1 and 2 stand for phone, tablet and 7-inch tablet.
 */
package com.garlavo.android.pivottv.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import com.garlavo.android.pivottv.R;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.application.config.ConfigManager;

public class DeviceUtil {

    /**
     * Public view of the integer codes; getDeviceType(Context) maps any unrecognised code to
     * PHONE.
     */
    public enum DEVICETYPE {
        PHONE,
        TABLET,
        TABLET_7_INCH
    }

    private static final int DEVICE_TYPE_PHONE = 0;
    private static final int DEVICE_TYPE_TABLET = 1;
    private static final int DEVICE_TYPE_TABLET_7_INCH = 2;

    /**
     * Null until the first lookup, then fixed for the process, so a configuration change never
     * re-reads the resource.
     */
    private static Integer sCurrentDeviceType;
    private static Boolean sIsTestMode;

    /**
     * The context must be non-null, because getResources is called before the cache is checked.
     * Example: a resource value of 2 yields TABLET_7_INCH, while 7 falls to default and yields
     * PHONE.
     */
    public static DEVICETYPE getDeviceType(Context context) {
        int type = getDeviceType(context.getResources());
        DEVICETYPE d_type;
        switch (type) {
            case DEVICE_TYPE_PHONE:
                d_type = DEVICETYPE.PHONE;
                break;
            case DEVICE_TYPE_TABLET:
                d_type = DEVICETYPE.TABLET;
                break;
            case DEVICE_TYPE_TABLET_7_INCH:
                d_type = DEVICETYPE.TABLET_7_INCH;
                break;
            default:
                d_type = DEVICETYPE.PHONE;
                break;
        }

        return d_type;
    }

    /**
     * If the first call passes null Resources, PHONE is cached for good, even when later calls
     * pass real resources.
     */
    private static int getDeviceType(Resources resources) {
        if (sCurrentDeviceType == null) {
            if (resources == null) {
                sCurrentDeviceType = DEVICE_TYPE_PHONE;
            } else {
                sCurrentDeviceType = resources.getInteger(R.integer.current_device_type);
            }
        }

        return sCurrentDeviceType;
    }

    public static boolean isTablet(Resources resources) {
        // True for codes 1 and 2. An unrecognised code is neither tablet nor phone in these
        // checks, although getDeviceType(Context) reports it as PHONE.
        return ((getDeviceType(resources) == DEVICE_TYPE_TABLET) || (getDeviceType(resources) == DEVICE_TYPE_TABLET_7_INCH));
    }

    public static boolean isTablet7Inch(Resources resources) {
        return (getDeviceType(resources) == DEVICE_TYPE_TABLET_7_INCH);
    }

    public static boolean isTablet10Inch(Resources resources) {
        return (getDeviceType(resources) == DEVICE_TYPE_TABLET);
    }

    public static boolean isPhone(Resources resources) {
        return (getDeviceType(resources) == DEVICE_TYPE_PHONE);
    }

    /**
     * Parsed once from the isTestMode config value; later changes to that value are not picked up.
     */
    public static boolean isTestMode() {
        if (sIsTestMode == null) {
            sIsTestMode = ParseUtil.parseBoolean(ConfigManager.getValue("isTestMode"));
        }

        return sIsTestMode;
    }

    /**
     * A null activity or address does nothing, while a null subject is passed on as is. The body
     * is the full getDeviceInfo report.
     */
    public static void sendDeviceInfo(Activity activity, String email, String subject) {
        if (activity == null || email == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("plain/text");
        intent.setData(Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, getDeviceInfo(activity));
        activity.startActivity(intent);
    }

    /**
     * Returns null for a null activity. Otherwise it builds sections of key:value lines, each
     * headed by a title line and followed by a blank line.
     */
    public static String getDeviceInfo(Activity activity) {
        if (activity == null) {
            return null;
        }

        StringBuilder phoneInfo = new StringBuilder();
        phoneInfo.append("Device Information -->\n");
        phoneInfo.append("Product" + ":" + Build.PRODUCT + "\n");
        phoneInfo.append("CPU_ABI" + ":" + Build.CPU_ABI + "\n");
        phoneInfo.append("TAGS" + ":" + Build.TAGS + "\n");
        phoneInfo.append("VERSION_CODES.BASE" + ":" + Build.VERSION_CODES.BASE + "\n");
        phoneInfo.append("MODEL" + ":" + Build.MODEL + "\n");
        phoneInfo.append("SDK" + ":" + Build.VERSION.SDK + "\n");
        phoneInfo.append("VERSION.RELEASE" + ":" + Build.VERSION.RELEASE + "\n");
        phoneInfo.append("DEVICE" + ":" + Build.DEVICE + "\n");
        phoneInfo.append("DISPLAY" + ":" + Build.DISPLAY + "\n");
        phoneInfo.append("BRAND" + ":" + Build.BRAND + "\n");
        phoneInfo.append("BOARD" + ":" + Build.BOARD + "\n");
        phoneInfo.append("FINGERPRINT" + ":" + Build.FINGERPRINT + "\n");
        phoneInfo.append("ID" + ":" + Build.ID + "\n");
        phoneInfo.append("MANUFACTURER" + ":" + Build.MANUFACTURER + "\n");
        phoneInfo.append("USER" + ":" + Build.USER + "\n");
        // The device id comes from config rather than from the platform.
        phoneInfo.append("DEVICEID" + ":" + ConfigManager.getValue("deviceId") + "\n");

        phoneInfo.append("\n");

        // Filled in place with the metrics of the activity's default display.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        phoneInfo.append("Screen Information -->\n");
        phoneInfo.append("DENSITY" + ":" + dm.density + "\n");
        phoneInfo.append("HEIGHTPIXELS" + ":" + dm.heightPixels + "\n");
        phoneInfo.append("WIDTHPIXELS" + ":" + dm.widthPixels + "\n");
        phoneInfo.append("DENSITYDPI" + ":" + dm.densityDpi + "\n");
        phoneInfo.append("SCALEDDENSITY" + ":" + dm.scaledDensity + "\n");
        phoneInfo.append("XDPI" + ":" + dm.xdpi + "\n");
        phoneInfo.append("YDPI" + ":" + dm.ydpi + "\n");

        phoneInfo.append("\n");
        // Any failure while reading package info is swallowed: the rest of the App section,
        // including its trailing blank line, is omitted, but lines appended before the failure
        // stay.
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            phoneInfo.append("App Information -->\n");
            phoneInfo.append("APPNAME" + ":" + packageInfo.applicationInfo.loadLabel(activity.getPackageManager()).toString() + "\n");
            phoneInfo.append("PACKAGENAME" + ":" + packageInfo.packageName + "\n");
            phoneInfo.append("VERSIONNAME" + ":" + packageInfo.versionName + "\n");
            phoneInfo.append("VERSIONCODE" + ":" + packageInfo.versionCode + "\n");
            phoneInfo.append("\n");
        } catch (Exception e) {
        }

        phoneInfo.append("OS Information: -->\n");
        // Fully qualified so it reaches the common library's DeviceUtil rather than this class.
        phoneInfo.append("OS" + ":" + com.garlavo.common.util.DeviceUtil.getOS() + "\n");
        phoneInfo.append("NETWORKTYPE" + ":" + com.garlavo.common.util.DeviceUtil.getNetworkType(activity) + "\n");

        return phoneInfo.toString();
    }
}
