package com.garlavo.android.pivottv.ui.fragment.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.garlavo.android.pivottv.AppHost;
import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.account.PreviewAccount;
import com.garlavo.android.pivottv.account.adobepass.PivotAdobeAccount;
import com.garlavo.android.pivottv.account.twitter.TwitterAccount;
import com.garlavo.android.pivottv.application.CustomData;
import com.garlavo.android.pivottv.component.AlertProvider;
import com.garlavo.android.pivottv.ui.activity.SearchActivity;
import com.garlavo.android.pivottv.ui.epg.bean.EPGs;
import com.garlavo.android.pivottv.util.AssistUtil;
import com.garlavo.android.pivottv.util.PivotDateUtil;
import com.garlavo.framework.application.config.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The tablet settings panel from the app's start: its labels, both sign-outs, Twitter sharing,
 * removing reminders through its side dialog and the list dialog, its links and the device id
 * mail.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
public class SettingsTabletTest {

    private AppHost mHost;

    private SettingsSteps mSteps;

    private void start(AppHost host) {
        mHost = host;
        mSteps = new SettingsSteps(host);
    }

    @Test
    public void showsSignOutSharingDeviceIdAndVersionOnMainAndSearch() throws Exception {
        start(AppHost.launchSignedIn());
        String version = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName;
        String deviceId = ConfigManager.getValue("deviceId");
        assertTrue(deviceId != null && deviceId.length() > 0);

        List<String> texts = AppHost.texts(mSteps.openSettings());
        assertTrue(texts.toString(), texts.contains("Sign out"));
        assertTrue(texts.toString(), texts.contains("Sign in to Twitter"));
        assertTrue(texts.toString(), texts.contains("Device ID: " + deviceId));
        assertTrue(texts.toString(), texts.contains("Version " + version));
        assertFalse("no reminders, no entry", texts.contains("Remove reminders"));
        mHost.screenshotWithDialogs("target/settings-tablet-main.png");

        mSteps.settings().getDialog().cancel();
        assertTrue(mHost.runUntil(() -> mSteps.settings() == null, 10000));
        mHost.click(R.id.main_header_view_right_btn_search);
        mHost.runUntil(SearchActivity.class);
        texts = AppHost.texts(mSteps.openSettings());
        assertTrue(texts.toString(), texts.contains("Sign out"));
        assertTrue(texts.toString(), texts.contains("Device ID: " + deviceId));
        assertTrue(texts.toString(), texts.contains("Version " + version));
        mHost.screenshotWithDialogs("target/settings-tablet-search.png");
    }

    @Test
    public void signOutOfPreviewAccountEndsAtSignIn() throws Exception {
        start(AppHost.launchSignedIn());
        String token = PreviewAccount.getInstance().getLoginResult().getToken();
        assertEquals("loginsuccess", SettingsSteps.serverTokenLogin(token));

        FragmentActivity main = (FragmentActivity) mHost.top();
        mSteps.tap(mSteps.openSettings(), R.id.fragment_settings_item_login);
        mSteps.assertAtSignInWithNoLoadingDialog(main);
        assertFalse(PreviewAccount.getInstance().isLogin());
        assertEquals("the server dropped the token", "loginfailed", SettingsSteps.serverTokenLogin(token));
    }

    @Test
    public void signOutOfTvProviderEndsAtSignIn() throws Exception {
        start(AppHost.launchSignedInWithProvider("localsatellite"));
        assertTrue(PivotAdobeAccount.getInstance().isLogin());
        FragmentActivity main = (FragmentActivity) mHost.top();
        View window = mSteps.openSettings();
        assertTrue(AppHost.texts(window).contains("Sign out"));

        mSteps.tap(window, R.id.fragment_settings_item_login);
        mSteps.assertAtSignInWithNoLoadingDialog(main);
        assertFalse(PivotAdobeAccount.getInstance().isLogin());
    }

    @Test
    public void sharingSignsInAndOutOfTwitter() throws Exception {
        start(AppHost.launchSignedIn());
        mSteps.tap(mSteps.openSettings(), R.id.fragment_settings_item_sharing);
        Fragment login = mSteps.fragment(TwitterLoginFragment.class.getSimpleName());
        assertNotNull(login);
        WebView webView = (WebView) login.getView().findViewById(R.id.web_view);
        assertTrue(mHost.runUntil(() -> shadowOf(webView).getLastLoadedUrl() != null, 10000));

        AppHost.answerTwitterSignIn(webView, "viewer", true);
        assertTrue(mHost.runUntil(() -> TwitterAccount.getInstance().isLoginTwitter()
                && mSteps.fragment(TwitterLoginFragment.class.getSimpleName()) == null, 10000));

        View window = mSteps.openSettings();
        assertTrue(AppHost.texts(window).contains("Sign out of Twitter"));
        mSteps.tap(window, R.id.fragment_settings_item_sharing);
        assertFalse(TwitterAccount.getInstance().isLoginTwitter());
        assertTrue(AppHost.texts(mSteps.openSettings()).contains("Sign in to Twitter"));
    }

    @Test
    public void removesOneReminderInTheListDialogAndTheRestWithRemoveAll() throws Exception {
        start(AppHost.launchSignedIn());
        List<String> names = setReminders(3);

        View window = mSteps.openSettings();
        assertTrue(AppHost.texts(window).contains("Remove reminders"));
        mSteps.tap(window, R.id.fragment_settings_item_remove_notification);
        Fragment holder = mSteps.fragment(SettingsFragment.RemoveNotificationHolder.class.getSimpleName());
        assertNotNull(holder);
        List<String> side = AppHost.texts(SettingsSteps.window(holder));
        assertEquals(List.of("Remove all reminders", "Choose from the list of shows"), side);
        mHost.screenshotWithDialogs("target/settings-tablet-remove.png");

        mSteps.tap(SettingsSteps.window(holder), R.id.fragment_settings_item_remove_notification_list_container);
        String tag = RemoveNotificationTablet.class.getSimpleName();
        assertTrue(mHost.runUntil(() -> mSteps.fragment(tag) != null && mSteps.settings() == null, 10000));
        ListView rows = (ListView) mSteps.fragment(tag).getView().findViewById(R.id.fragment_remove_notification_list);
        assertTrue(mHost.runUntil(() -> rows.getChildCount() == 3, 10000));
        assertEquals(names, AppHost.texts(rows));
        mHost.screenshotWithDialogs("target/settings-tablet-list.png");
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        mHost.run(200);
        assertEquals(List.of(names.get(0), names.get(2)), AppHost.texts(rows));
        assertEquals(2, AlertProvider.query(mHost.top()).size());
        mSteps.tap(SettingsSteps.window(mSteps.fragment(tag)), R.id.fragment_adobe_pass_close_btn);
        assertTrue(mHost.runUntil(() -> mSteps.fragment(tag) == null, 10000));

        mSteps.tap(mSteps.openSettings(), R.id.fragment_settings_item_remove_notification);
        holder = mSteps.fragment(SettingsFragment.RemoveNotificationHolder.class.getSimpleName());
        mSteps.tap(SettingsSteps.window(holder), R.id.fragment_settings_remove_notification_all);
        assertTrue(CustomData.getCurrentInstance().getNotificationList().isEmpty());
        assertNull(AlertProvider.query(mHost.top()));
        assertTrue(mHost.runUntil(() -> mSteps.settings() == null, 10000));
        assertFalse(AppHost.texts(mSteps.openSettings()).contains("Remove reminders"));
    }

    @Test
    public void faqPrivacyTermsAndAboutOpenTheirConfiguredLinks() throws Exception {
        start(AppHost.launchSignedIn());
        int[] items = {R.id.fragment_settings_item_faq, R.id.fragment_settings_item_privacy_policy,
                R.id.fragment_settings_item_teams_o_s, R.id.fragment_settings_item_garlavo_logo};
        String[] keys = {"faq", "privacy", "tos", "garlavoUrl"};
        for (int i = 0; i < items.length; i++) {
            mSteps.openSettings().findViewById(items[i]).performClick();
            Intent intent = mHost.takeOutsideIntent();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(ConfigManager.getValue(keys[i]), intent.getDataString());
            assertTrue(mHost.runUntil(() -> mSteps.settings() == null, 10000));
        }
    }

    @Test
    public void longPressOnDeviceIdMailsTheConfiguredAddress() throws Exception {
        start(AppHost.launchSignedIn());
        View deviceId = mSteps.openSettings().findViewById(R.id.fragment_settings_item_device_text);
        assertTrue(deviceId.performLongClick());
        Intent intent = mHost.takeOutsideIntent();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto:" + ConfigManager.getValue("adminEmailAddress"), intent.getDataString());
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).contains(
                "DEVICEID:" + ConfigManager.getValue("deviceId")));
    }

    /**
     * Sets reminders for the first shows that start in more than an hour, through the schedule's
     * own call and "Yes" on its prompt; answers their names.
     */
    private List<String> setReminders(int count) {
        List<String> names = new ArrayList<>();
        for (EPGs.EPG epg : CustomData.getCurrentInstance().getEPGs()) {
            if (names.size() < count
                    && PivotDateUtil.getEpgLocalTime(epg.getStartTime()) > System.currentTimeMillis() + 3600000) {
                AssistUtil.addNotification(mHost.top(), epg, () -> { });
                AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
                assertTrue(prompt.isShowing());
                prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                mHost.run(100);
                names.add(epg.getName_EN_US());
            }
        }
        assertEquals(count, CustomData.getCurrentInstance().getNotificationList().size());
        return names;
    }
}
