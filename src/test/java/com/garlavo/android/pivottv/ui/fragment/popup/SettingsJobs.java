/*
 * Drives the real settings dialog from a launched app and checks what it shows and what each item
 * does. Each test launches the app through AppHost and keeps it in mHost. It opens the dialog with
 * openSettings, then taps items with tap and finds dialogs by their class-name tags with fragment.
 * The checks read texts, intents, account state, the local server and stored reminders. Subclasses
 * pick the screen size and provide the device-specific steps for the provider and reminders. The
 * reminder test relies on them in order: setReminders, openRemovePage, openReminderList,
 * closeReminderList.
 */
package com.garlavo.android.pivottv.ui.fragment.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.android.pivottv.AppHost;
import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.account.PreviewAccount;
import com.garlavo.android.pivottv.account.adobepass.PivotAdobeAccount;
import com.garlavo.android.pivottv.account.twitter.TwitterAccount;
import com.garlavo.android.pivottv.application.CustomData;
import com.garlavo.android.pivottv.component.AlertProvider;
import com.garlavo.android.pivottv.ui.activity.AdobePassActivity;
import com.garlavo.android.pivottv.ui.activity.SearchActivity;
import com.garlavo.framework.application.config.ConfigManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localserver.AccountApi;
import localserver.LocalServer;

/**
 * The settings dialog's jobs from the app's start: its labels, both sign-outs, the Twitter sharing
 * sign-in (its sign-out is in ShareJobs), removing reminders, its links and the device id mail;
 * the device classes say what differs.
 */
public abstract class SettingsJobs {

    /**
     * Set by each test's launch call before any helper runs. Every helper reads the current top
     * screen through it.
     */
    protected AppHost mHost;

    /**
     * Used only to build the screenshot file names, so the phone and tablet runs do not overwrite
     * each other's images.
     */
    protected abstract String device();

    /** The TV provider that signs in for the provider sign-out. */
    protected abstract String provider();

    /** Sets reminders for shows as a user of the device can; answers their names. */
    protected abstract List<String> setReminders(int count) throws Exception;

    /** Taps Remove reminders in the settings window and answers the window of its choices. */
    protected abstract View openRemovePage(View settings);

    /** Taps the list of shows on the remove page and answers the list of reminders. */
    protected abstract ListView openReminderList(View page);

    /** Closes the list of reminders and runs until it is gone. */
    protected abstract void closeReminderList();

    @Test
    public void showsSignOutSharingDeviceIdAndVersionOnMainAndSearch() throws Exception {
        mHost = AppHost.launchSignedIn();
        // The expected version label comes from the installed package's versionName.
        String version = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName;
        // The device id is read from config, and an empty one fails here. Without this check, the
        // "Device ID: " label check would pass on an empty value.
        String deviceId = ConfigManager.getValue("deviceId");
        assertTrue(deviceId != null && deviceId.length() > 0);

        List<String> texts = AppHost.texts(openSettings());
        assertTrue(texts.toString(), texts.contains("Sign out"));
        assertTrue(texts.toString(), texts.contains("Sign in to Twitter"));
        assertTrue(texts.toString(), texts.contains("Device ID: " + deviceId));
        assertTrue(texts.toString(), texts.contains("Version " + version));
        // The Remove reminders entry appears only once reminders exist, and this test sets none.
        assertFalse("no reminders, no entry", texts.contains("Remove reminders"));
        mHost.screenshotWithDialogs("target/settings-" + device() + "-main.png");

        // The dialog must be gone before the search button is tapped. Otherwise the next
        // openSettings could find the old dialog instead of one opened on the search screen.
        settings().getDialog().cancel();
        assertTrue(mHost.runUntil(() -> settings() == null, 10000));
        mHost.click(R.id.main_header_view_right_btn_search);
        mHost.runUntil(SearchActivity.class);
        texts = AppHost.texts(openSettings());
        assertTrue(texts.toString(), texts.contains("Sign out"));
        assertTrue(texts.toString(), texts.contains("Device ID: " + deviceId));
        assertTrue(texts.toString(), texts.contains("Version " + version));
        mHost.screenshotWithDialogs("target/settings-" + device() + "-search.png");
    }

    @Test
    public void signOutOfPreviewAccountEndsAtSignIn() throws Exception {
        mHost = AppHost.launchSignedIn();
        // The app's current token is proved valid on the server first. Only then does the later
        // "loginfailed" show that the sign-out revoked it.
        String token = PreviewAccount.getInstance().getLoginResult().getToken();
        assertEquals("loginsuccess", serverTokenLogin(token));

        FragmentActivity main = (FragmentActivity) mHost.top();
        // Earlier calls are dropped, so the check for the logout path can only be satisfied by
        // this sign-out.
        AccountApi.CALLS.clear();
        tap(openSettings(), R.id.fragment_settings_item_login);
        assertAtSignInWithNoLoadingDialog(main);
        assertFalse(PreviewAccount.getInstance().isLogin());
        assertTrue(AccountApi.CALLS.contains("/account/servlets/logout"));
        // Besides the server call, the app must forget its own token.
        assertNull(PreviewAccount.getInstance().getAccToken(main));
        assertEquals("the server dropped the token", "loginfailed", serverTokenLogin(token));
    }

    @Test
    public void signOutOfTvProviderEndsAtSignIn() throws Exception {
        mHost = AppHost.launchSignedInWithProvider(provider());
        assertTrue(PivotAdobeAccount.getInstance().isLogin());
        FragmentActivity main = (FragmentActivity) mHost.top();
        View window = openSettings();
        assertTrue(AppHost.texts(window).contains("Sign out"));
        // The label view is checked against the string resource, not only against the window's
        // texts.
        TextView label = window.findViewById(R.id.fragment_settings_item_login_out_text);
        assertEquals(main.getString(R.string.MENU_SETTINGS_SIGN_OUT), label.getText().toString());

        tap(window, R.id.fragment_settings_item_login);
        assertAtSignInWithNoLoadingDialog(main);
        assertFalse(PivotAdobeAccount.getInstance().isLogin());
        // The sign-out reports success through a toast, which is read here through Robolectric's
        // shadow.
        assertEquals(main.getString(R.string.LOGOUT_SUCCESS), ShadowToast.getTextOfLatestToast());
        GridView grid = mHost.top().findViewById(R.id.provider_grid);
        // The provider grid on the sign-in screen fills in after it opens, so the test waits for
        // its three entries.
        assertTrue(mHost.runUntil(() -> grid.getChildCount() == 3, 10000));
    }

    @Test
    public void sharingSignsInToTwitter() throws Exception {
        mHost = AppHost.launchSignedIn();
        tap(openSettings(), R.id.fragment_settings_item_sharing);
        // The Twitter sign-in opens as a fragment tagged with its class's simple name.
        Fragment login = fragment(TwitterLoginFragment.class.getSimpleName());
        assertNotNull(login);
        WebView webView = (WebView) login.getView().findViewById(R.id.web_view);
        // The sign-in is answered only after the web view has loaded a page. Answering earlier
        // would have nothing to act on.
        assertTrue(mHost.runUntil(() -> shadowOf(webView).getLastLoadedUrl() != null, 10000));

        AppHost.answerTwitterSignIn(webView, "viewer", true);
        // Both conditions must hold: the account reports a Twitter login, and the login fragment
        // has been removed.
        assertTrue(mHost.runUntil(() -> TwitterAccount.getInstance().isLoginTwitter()
                && fragment(TwitterLoginFragment.class.getSimpleName()) == null, 10000));

        // A freshly opened dialog shows the entry switched to its sign-out form.
        assertTrue(AppHost.texts(openSettings()).contains("Sign out of Twitter"));
    }

    @Test
    public void removesOneReminderFromTheListOfShowsAndTheRestWithRemoveAll() throws Exception {
        mHost = AppHost.launchSignedIn();
        // The three names come back in the order the reminders were set, and the list rows are
        // later compared in that same order.
        List<String> names = setReminders(3);

        View window = openSettings();
        assertTrue(AppHost.texts(window).contains("Remove reminders"));
        // On a phone this answers the same settings window, and on a tablet it answers a separate
        // side dialog. Either way, the two choices are read from it.
        View page = openRemovePage(window);
        List<String> choices = AppHost.texts(page);
        assertTrue(choices.toString(), choices.contains("Remove all reminders"));
        assertTrue(choices.toString(), choices.contains("Choose from the list of shows"));
        mHost.screenshotWithDialogs("target/settings-" + device() + "-remove.png");

        ListView rows = openReminderList(page);
        // The rows fill in after the list opens, so the test waits until all three exist before
        // reading them.
        assertTrue(mHost.runUntil(() -> rows.getChildCount() == 3, 10000));
        assertEquals(names, AppHost.texts(rows));
        mHost.screenshotWithDialogs("target/settings-" + device() + "-list.png");
        // This taps the middle row (position 1, id 1). Of names [a, b, c], b is removed and [a, c]
        // should remain.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        // The app runs so the removal reaches both the list and the store before they are read.
        mHost.run(200);
        assertEquals(List.of(names.get(0), names.get(2)), AppHost.texts(rows));
        // Two of the three reminders remain in the alert provider's store.
        assertEquals(2, AlertProvider.query(mHost.top()).size());
        closeReminderList();

        // The list step left the settings closed, so they are opened afresh to reach Remove all.
        tap(openRemovePage(openSettings()), R.id.fragment_settings_remove_notification_all);
        assertTrue(CustomData.getCurrentInstance().getNotificationList().isEmpty());
        // With nothing left, the test expects query to answer null rather than an empty list.
        assertNull(AlertProvider.query(mHost.top()));
        // Remove all also closes the settings dialog.
        assertTrue(mHost.runUntil(() -> settings() == null, 10000));
        // With no reminders left, the entry disappears again.
        assertFalse(AppHost.texts(openSettings()).contains("Remove reminders"));
    }

    @Test
    public void faqPrivacyTermsAndAboutOpenTheirConfiguredLinks() throws Exception {
        mHost = AppHost.launchSignedIn();
        int[] items = {R.id.fragment_settings_item_faq, R.id.fragment_settings_item_privacy_policy,
                R.id.fragment_settings_item_teams_o_s, R.id.fragment_settings_item_garlavo_logo};
        String[] pages = {"faq", "privacy", "tos", "about"};
        String[] keys = {"faq", "privacy", "tos", "garlavoUrl"};
        // The three arrays line up by index. For i = 0 the FAQ item is checked against key "faq"
        // and page "faq". For i = 3 the logo item is checked against its own key and the "about"
        // page.
        for (int i = 0; i < items.length; i++) {
            openSettings().findViewById(items[i]).performClick();
            // The tap is expected to leave the app with a view intent, which AppHost takes for
            // inspection.
            Intent intent = mHost.takeOutsideIntent();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(ConfigManager.getValue(keys[i]), intent.getDataString());
            // The configured value is pinned to the local server's page for this item, so both the
            // config and the page name are checked.
            assertEquals("http://localhost:18080/pages/" + pages[i] + ".html", intent.getDataString());
            // The link is fetched to prove that the server really serves an HTML page there.
            assertTrue(AppHost.read(new URL(intent.getDataString())).contains("<html>"));
            // Each link closes the settings, so the next turn of the loop opens them again.
            assertTrue(mHost.runUntil(() -> settings() == null, 10000));
        }
    }

    @Test
    public void longPressOnDeviceIdMailsTheConfiguredAddress() throws Exception {
        mHost = AppHost.launchSignedIn();
        View deviceId = openSettings().findViewById(R.id.fragment_settings_item_device_text);
        // performLongClick answers true only when a long-click listener handled the press.
        assertTrue(deviceId.performLongClick());
        Intent intent = mHost.takeOutsideIntent();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        // The mail goes to the configured admin address, and the next line pins that address to
        // the local test value.
        assertEquals("mailto:" + ConfigManager.getValue("adminEmailAddress"), intent.getDataString());
        assertEquals("mailto:support@localhost", intent.getDataString());
        // The mail body carries the same device id that config holds.
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).contains(
                "DEVICEID:" + ConfigManager.getValue("deviceId")));
    }

    /** Taps the header's settings button and answers the settings dialog's window once shown. */
    protected View openSettings() {
        // The settings button sits in the header of both the main and the search screens, so this
        // works from either.
        mHost.click(R.id.main_header_view_right_btn_settings);
        // The wait needs the fragment, its view and a laid-out height. Texts read from a window
        // that is not yet measured could be missing.
        assertTrue(mHost.runUntil(() -> settings() != null && settings().getView() != null
                && settings().getView().getHeight() > 0, 10000));
        // The dialog window's decor view is answered, so lookups cover the whole dialog and not
        // just the fragment's own view.
        return window(settings());
    }

    protected SettingsFragment settings() {
        // The cast holds because the dialog is shown under its class's simple name. The method
        // answers null when no settings dialog is open.
        return (SettingsFragment) fragment(SettingsFragment.class.getSimpleName());
    }

    protected Fragment fragment(String tag) {
        // The fragment is looked up in the top activity's support fragment manager. This answers
        // null when the tag is absent, which the "closed" waits rely on.
        return ((FragmentActivity) mHost.top()).getSupportFragmentManager().findFragmentByTag(tag);
    }

    protected static View window(Fragment dialogFragment) {
        // The caller must pass a shown dialog fragment. A null or non-dialog fragment fails here
        // with an exception rather than an assertion message.
        return ((DialogFragment) dialogFragment).getDialog().getWindow().getDecorView();
    }

    /** Taps the visible view of the given id in a dialog's window, and lets the app run. */
    protected void tap(View window, int id) {
        View view = window.findViewById(id);
        assertNotNull(view);
        // The view must be visible, so a hidden item in the layout cannot pass the test through
        // performClick.
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
        // The app runs for a fixed 300 after the click, so the effects of the tap take place
        // before the caller checks them.
        mHost.run(300);
    }

    /**
     * After a sign-out: the sign-in screen is on top, and the screen below, which held the
     * settings, has no loading dialog left open.
     */
    private void assertAtSignInWithNoLoadingDialog(FragmentActivity below) {
        // Waits until the sign-in activity is on top.
        mHost.runUntil(AdobePassActivity.class);
        // Every fragment left on the screen below is checked. A leftover loading dialog fails with
        // its own name as the message.
        for (Fragment f : below.getSupportFragmentManager().getFragments()) {
            assertFalse(f.toString(), f instanceof LoadingDialog);
        }
    }

    /** The local server's answer code to a token login with the given token. */
    private static String serverTokenLogin(String token) throws Exception {
        // The token is appended to the query as it is, without encoding.
        String page = AppHost.read(new URL(LocalServer.BASE + "account/secure/login?token=" + token));
        // Only the first code element is read. For example, a page holding
        // "<code>loginfailed</code>" answers "loginfailed".
        Matcher code = Pattern.compile("<code>([^<]*)</code>").matcher(page);
        // The whole page becomes the failure message when it has no code element.
        assertTrue(page, code.find());
        return code.group(1);
    }
}
