/*
 * Resets by reflection the state that a real process restart would clear but a shared test JVM
 * keeps. It stops and joins the session poll thread, shuts the image fetchers and clears cookies.
 * It then turns the application's three launch flags back to false and nulls a fixed list of
 * static fields. drop() must run before the app starts, so that each launch begins as from a fresh
 * process.
 */
package com.garlavo.android.pivottv;

import android.app.Application;

import com.garlavo.android.pivottv.account.PreviewAccount;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.image.ImageFetcher;
import com.garlavo.framework.application.BaseApplication;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drops what a killed process loses and this JVM keeps (surefire runs a test class in one JVM, and
 * the app's statics outlast Robolectric's application of each test): the launch flags, the
 * process-wide state that the app builds from its start on, its threads and its cookies, back to
 * what a new process holds before its first screen. AppHost.launch() begins with it.
 */
public final class KilledProcess {

    /** Class and static field, each null in a new process until the app sets it after onCreate(). */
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
        {"com.garlavo.android.pivottv.account.twitter.TwitterAccount", "sMainAccount"},
        {"com.garlavo.android.pivottv.account.twitter.DateUtil", "sSharedPreferences"},
        {"com.garlavo.android.pivottv.component.provider.STAnalyticsTracker", "sTracker"},
        {"com.garlavo.android.tracker.qos.NLQoSTracker", "sConfig"},
        {"com.garlavo.android.pivottv.util.GaaUtil", "isEnableGaa"},
        {"com.garlavo.android.pivottv.util.DeviceUtil", "sIsTestMode"},
        {"com.garlavo.android.pivottv.util.PivotDateUtil", "sTimeZone"},
        {"com.garlavo.android.pivottv.util.SettingsUtil", "mShareDataBase"},
        {"com.garlavo.android.pivottv.util.SettingsUtil", "sCharsetName"},
        {"com.garlavo.android.pivottv.ui.player.VideoUtil", "sResourceId"},
    };

    /**
     * Holds only the static drop(); no instance is made.
     */
    private KilledProcess() {}

    /**
     * The application keeps its onCreate() work, as a new process would redo it; its launch flags
     * and the statics above go back to a new process's values, the session poll thread ends (and
     * is waited for, so no poll of it reaches the server later), and the cookies go.
     */
    public static void drop() throws Exception {
        // The thread is read before the stop and before the statics are nulled, so the running
        // poll can still be joined afterwards.
        Thread poll = ReflectionHelpers.getField(PreviewAccount.getInstance(), "mSessionChecker");
        PreviewAccount.getInstance().stopCheckSessionTimeout();
        // A null field means no poll was started. The join is bounded at 10000 ms, and drop() goes
        // on even if the thread is still alive then.
        if (poll != null) {
            poll.join(10000);
        }
        ImageFetcher.shutdownAll();
        // Cleared here so a session cookie from an earlier test does not reach the next launch's
        // requests.
        HttpDataService.clearCookies(true);
        Application app = RuntimeEnvironment.getApplication();
        // Set to false on the current application object, as a new process would have them; a
        // renamed field in BaseApplication makes setField throw and the drop fail.
        for (String name : new String[] {"mServerConfigLoaded", "mCustomDataCreated",
                "mInitialized"}) {
            ReflectionHelpers.setField(BaseApplication.class, app, name, false);
        }
        // Each class is loaded by name. A class missing from the classpath throws
        // ClassNotFoundException and stops the drop at that entry, leaving later statics
        // untouched.
        for (String[] field : STATICS) {
            ReflectionHelpers.setStaticField(Class.forName(field[0]), field[1], null);
        }
    }
}
