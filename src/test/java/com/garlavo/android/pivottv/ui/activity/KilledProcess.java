package com.garlavo.android.pivottv.ui.activity;

import android.app.Application;

import com.garlavo.android.pivottv.account.PreviewAccount;
import com.garlavo.common.connection.image.ImageFetcher;
import com.garlavo.framework.application.BaseApplication;

import java.lang.reflect.Field;

/**
 * Drops what a killed process loses and the application object keeps here (surefire runs a test
 * class in one JVM): the launch flags and the process-wide state that the app builds from its
 * start on, back to what a new process holds before its first screen.
 */
final class KilledProcess {

    /** Class and static field, each null in a new process until the app sets it. */
    private static final String[][] STATICS = {
        {"com.garlavo.framework.application.BaseApplication", "sCustomData"},
        {"com.garlavo.framework.application.config.ConfigManager", "sConfig"},
        {"com.garlavo.common.util.DateUtil", "sTimeZone"},
        {"com.garlavo.common.util.DateUtil", "sTimeZone_Format"},
        {"com.garlavo.android.pivottv.account.PreviewAccount", "sAccountService"},
        {"com.garlavo.android.pivottv.nlaccount.projects.base.AccountService", "sAccountService"},
        {"com.garlavo.android.pivottv.nlaccount.AccountParams", "sLocServer"},
        {"com.garlavo.android.pivottv.nlaccount.AccountParams", "sLocServerSecure"},
        {"com.garlavo.android.pivottv.account.adobepass.PivotAdobeAccount", "sAccount"},
        {"com.garlavo.android.pivottv.account.adobepass.PivotAdobeAccount", "sAppContext"},
        {"com.garlavo.android.adobepass.AdobePassAccount", "sAccount"},
        {"com.garlavo.android.adobepass.BaseAdobePassAccount", "sAppContext"},
        {"com.garlavo.android.adobepass.AccessEnablerHandler", "sAppContext"},
        {"com.adobe.adobepass.accessenabler.api.AccessEnabler", "sInstance"},
        {"com.garlavo.android.pivottv.account.PivotValidateUrlManager", "sManager"},
        {"com.garlavo.android.pivottv.component.provider.STAnalyticsTracker", "sTracker"},
        {"com.garlavo.android.tracker.qos.NLQoSTracker", "sConfig"},
        {"com.garlavo.android.pivottv.util.GaaUtil", "isEnableGaa"},
        {"com.garlavo.android.pivottv.util.DeviceUtil", "sIsTestMode"},
        {"com.garlavo.android.pivottv.util.PivotDateUtil", "sTimeZone"},
        {"com.garlavo.android.pivottv.util.SettingsUtil", "sCharsetName"},
        {"com.garlavo.android.pivottv.ui.player.VideoUtil", "sResourceId"},
    };

    private KilledProcess() {}

    /**
     * The application keeps its onCreate() work, as a new process would redo it; its launch flags
     * and the statics above go back to a new process's values, and the threads stop.
     */
    static void drop(Application app) throws Exception {
        PreviewAccount.getInstance().stopCheckSessionTimeout();
        ImageFetcher.shutdownAll();
        for (String name : new String[] {"mServerConfigLoaded", "mCustomDataCreated",
                "mInitialized"}) {
            set(BaseApplication.class, name, app, false);
        }
        for (String[] field : STATICS) {
            set(Class.forName(field[0]), field[1], null, null);
        }
    }

    private static void set(Class<?> type, String name, Object target, Object value)
            throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
