/*
 * Drives the app under Robolectric against a local server whose AccountApi appends each account
 * path it serves to CALLS. Each test asserts on the order and count of those paths, on
 * PreviewAccount's login state, and on the alerts shown. setUp ends the earlier process and
 * empties CALLS so counts start at zero, and tearDown resets the server. openLoginForm empties
 * CALLS again once the form is up, so only the form's own calls are counted. Tests that wait on
 * the session poll first call pollEverySecond, before launching, so the start reads the shortened
 * interval.
 */
package com.garlavo.android.pivottv.ui.activity;

import static com.garlavo.android.pivottv.ui.activity.AdobeSignInPhoneTest.alert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.garlavo.android.pivottv.AppHost;
import com.garlavo.android.pivottv.K;
import com.garlavo.android.pivottv.KilledProcess;
import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.account.PreviewAccount;
import com.garlavo.android.pivottv.ui.fragment.FreePreviewLoginFragment;
import com.garlavo.android.pivottv.ui.player.PlayerJobs;
import com.garlavo.android.pivottv.ui.player.VideoParams;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.media.control.impl.CommonVideoController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import localserver.AccountApi;
import localserver.LocalServer;

/**
 * The free-preview account on a phone, from the app's start: login and its refusals, forgot
 * password, the token login at the next start, the session poll and its timeout, and the signed
 * stream URL of a video watched with the account (its sign-out is in SettingsJobs).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PreviewLoginPhoneTest {

    /**
     * Compared with equals against the recorded paths, so it must match exactly what AccountApi
     * records.
     */
    private static final String LOGIN = "/account/secure/login";

    /**
     * The poll path; count(POLL) rises by one for each poll the app sends.
     */
    private static final String POLL = "/account/servlets/sessionpoll";

    /** The earlier test's process ends, its session poll with it, before the calls count. */
    @Before
    public void setUp() throws Exception {
        KilledProcess.drop();
        AccountApi.CALLS.clear();
    }

    @After
    public void tearDown() {
        // Resets the server after each test, including feeds replaced with put, such as the lib
        // config in pollEverySecond.
        LocalServer.reset();
    }

    /**
     * The lib config feed with a session poll interval of one second. The poll thread runs on the
     * wall clock (System.currentTimeMillis, which Robolectric's clock does not move), so a test
     * can't wait out the feed's 300 s.
     */
    private static void pollEverySecond() throws Exception {
        // Started before the put below, which replaces the feed the server then serves.
        LocalServer.start();
        // Reads the served file from the server's data directory, so only the interval changes and
        // the rest of the feed stays as is.
        String lib = new String(Files.readAllBytes(LocalServer.data("config/lib.xml").toPath()), StandardCharsets.UTF_8);
        // The match needs the exact text "<sessionPollInterval>300<". If the file differs, replace
        // leaves it unchanged, the poll stays at 300 s, and the waits for a second or third poll
        // time out.
        LocalServer.put("/config/lib.xml", lib.replace("<sessionPollInterval>300<", "<sessionPollInterval>1<"));
    }

    /** Opens the free-preview login form from the sign-in screen the app starts at. */
    private static AppHost openLoginForm() throws Exception {
        AppHost host = AppHost.launch();
        // The app starts at the sign-in screen when no one is signed in.
        host.runUntil(AdobePassActivity.class);
        // The button's view can be created later than the activity. runUntil's result is ignored
        // here, so if the button never appears, the click below is what fails.
        host.runUntil(() -> host.top().findViewById(R.id.have_preview_account_btn) != null, 10000);
        host.click(R.id.have_preview_account_btn);
        host.runUntil(FreePreviewLoginActivity.class);
        host.runUntil(() -> host.top().findViewById(R.id.editor_username) != null, 10000);
        // Drops the start's calls, so tests can compare CALLS with exact lists such as two logins.
        AccountApi.CALLS.clear();
        return host;
    }

    /** Waits for the alert with the message and closes it with its button. */
    private static void dismissAlert(AppHost host, int message) {
        // The text is resolved from the app's resources so it matches what the dialog shows.
        String text = host.top().getString(message);
        // Uses the text as the assertion message, which shows which alert never came.
        assertTrue(text, host.runUntil(() -> alert(text) != null, 10000));
        ((android.app.AlertDialog) alert(text)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the dismissal settle before the next typing or assertion.
        host.run(100);
    }

    private static long count(String path) {
        // Counts exact matches only. For example, with CALLS [login, poll, poll], count(POLL) is
        // 2.
        return AccountApi.CALLS.stream().filter(path::equals).count();
    }

    @Test
    public void goodAccountReachesTheMainScreenAndTheSessionIsPolled() throws Exception {
        pollEverySecond();
        // launchSignedIn ends on the main screen after a free-preview login, as the next
        // assertions check.
        AppHost host = AppHost.launchSignedIn();

        assertTrue(host.top() instanceof MainActivity);
        assertTrue(PreviewAccount.getInstance().isLogin());
        assertTrue(host.runUntil(() -> count(POLL) >= 1, 10000));
        // indexOf finds the first poll, and the path just before it must be the login, so polling
        // only began once the session was opened.
        assertEquals(LOGIN, AccountApi.CALLS.get(AccountApi.CALLS.indexOf(POLL) - 1));

        // The next polls follow at the feed's interval.
        assertTrue(host.runUntil(() -> count(POLL) >= 3, 10000));
        // Still logged in after three polls, so a live session isn't ended by polling.
        assertTrue(PreviewAccount.getInstance().isLogin());
    }

    @Test
    public void wrongPasswordAndUnknownUserShowTheirMessages() throws Exception {
        AppHost host = openLoginForm();

        host.type(R.id.editor_username, "viewer@example.com");
        // A known user with a wrong password gets the generic login-failed alert.
        host.type(R.id.editor_password, "preview2");
        host.click(R.id.btn_login);
        dismissAlert(host, R.string.FREE_PREVIEW_LOGIN_MSG_LOGINFAILED);

        // An unknown user gets the not-found alert instead, on the same form.
        host.type(R.id.editor_username, "nobody@example.com");
        host.type(R.id.editor_password, "preview1");
        host.click(R.id.btn_login);
        dismissAlert(host, R.string.FREE_PREVIEW_LOGIN_MSG_LOGINNOTFOUND);

        // Exactly two login calls and nothing else: neither attempt opened a session, so no poll
        // followed.
        assertEquals(Collections.nCopies(2, LOGIN), AccountApi.CALLS);
        assertFalse(PreviewAccount.getInstance().isLogin());
        assertTrue(host.top() instanceof FreePreviewLoginActivity);
    }

    @Test
    public void badEmailAndShortPasswordAreRefusedBeforeAnyCall() throws Exception {
        AppHost host = openLoginForm();
        EditText user = (EditText) host.top().findViewById(R.id.editor_username);
        EditText password = (EditText) host.top().findViewById(R.id.editor_password);

        // Without an @ the user name is refused with an error on its field, not an alert.
        host.type(R.id.editor_username, "viewer.example.com");
        host.type(R.id.editor_password, "preview1");
        host.click(R.id.btn_login);
        assertEquals(host.top().getString(R.string.FREE_PREVIEW_LOGIN_MSG_ERROR_USERNAME_NOT_VALID),
                String.valueOf(user.getError()));

        host.type(R.id.editor_username, "viewer@example.com");
        // Padding with spaces doesn't get this password past the field check.
        host.type(R.id.editor_password, "  pre1  ");
        host.click(R.id.btn_login);
        assertEquals(host.top().getString(R.string.FREE_PREVIEW_LOGIN_MSG_ERROR_PASSWORD_NOT_VALID),
                String.valueOf(password.getError()));

        // Runs a second so that a late call would land before CALLS is checked for emptiness.
        host.run(1000);
        assertEquals(Collections.emptyList(), AccountApi.CALLS);
        assertTrue(host.top() instanceof FreePreviewLoginActivity);
        // Saved with the password field's error showing.
        AppHost.screenshot(host.top().getWindow().getDecorView(), "target/preview-form-phone.png");
    }

    @Test
    public void forgotPasswordForKnownAndUnknownUser() throws Exception {
        AppHost host = openLoginForm();
        TextView title = (TextView) host.top().findViewById(R.id.text_title);

        // The same activity switches its form to forgot password; the title view is reused, so its
        // text tells which form is up.
        host.click(R.id.btn_forgot_password);
        assertEquals(host.top().getString(R.string.FREE_PREVIEW_FORGOT_PASSWORD_TITLE), title.getText().toString());
        host.type(R.id.editor_username_for_forgot_password, "nobody@example.com");
        host.click(R.id.btn_forgot_password_send);
        dismissAlert(host, R.string.FREE_PREVIEW_LOGIN_MSG_LOGINNOTFOUND_FORGOT_PASSWORD);
        // After a refusal the form stays in forgot-password mode.
        assertEquals(host.top().getString(R.string.FREE_PREVIEW_FORGOT_PASSWORD_TITLE), title.getText().toString());

        host.type(R.id.editor_username_for_forgot_password, "guest@example.com");
        host.click(R.id.btn_forgot_password_send);
        // A known user gets the sent alert, and dismissing it returns the form to the login.
        dismissAlert(host, R.string.FREE_PREVIEW_FORGOT_PASSWORD_MSG_SNET);

        // Sent: the form is back at the login.
        assertEquals(host.top().getString(R.string.FREE_PREVIEW_LOGIN_TITLE), title.getText().toString());
        // Two forgot-password calls and no login.
        assertEquals(Collections.nCopies(2, "/account/servlets/forgotpassword"), AccountApi.CALLS);
    }

    @Test
    public void tokenOfAnEarlierLoginLogsInAtTheNextStart() throws Exception {
        // The first launch logs in through the form.
        AppHost.launchSignedIn();
        // Ends that process so nothing from the first login is kept in memory; only what survives
        // a process death can log in again.
        KilledProcess.drop();
        AccountApi.CALLS.clear();

        // A plain launch, with no sign-in steps driven by the test.
        AppHost host = AppHost.launch();

        host.runUntil(MainActivity.class);
        assertTrue(PreviewAccount.getInstance().isLogin());
        assertEquals("viewer@example.com", PreviewAccount.getInstance().getUserName());
        // The first call is a login although no form was filled in, so the earlier login's stored
        // token was used.
        assertEquals(LOGIN, AccountApi.CALLS.get(0));
        // Polling resumes for the restored session.
        assertTrue(host.runUntil(() -> count(POLL) >= 1, 10000));
    }

    @Test
    public void sessionEndedByTheServerBringsTheTimeoutDialog() throws Exception {
        pollEverySecond();
        AppHost host = AppHost.launchSignedIn();
        // Waits for one poll so the session is known to be live before the server ends it.
        assertTrue(host.runUntil(() -> count(POLL) >= 1, 10000));

        // Ends the account's sessions on the server; the next poll, a second later, finds it gone.
        AccountApi.endSessions("viewer@example.com");

        String text = host.top().getString(R.string.FREE_PREVIEW_LOGIN_MSG_SESSION_TIMEOUT);
        assertTrue(host.runUntil(() -> alert(text) != null, 10000));
        assertFalse(PreviewAccount.getInstance().isLogin());
        // The timeout also unlinks the device.
        assertTrue(AccountApi.CALLS.contains("/account/secure/unlinkdevice"));
        AppHost.screenshot(alert(text).getWindow().getDecorView(), "target/preview-timeout-phone.png");

        ((android.app.AlertDialog) alert(text)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's positive button leads back to the sign-in screen.
        host.runUntil(AdobePassActivity.class);
    }

    @Test
    public void videoWatchedWithTheAccountPlaysItsSignedStreamUrl() throws Exception {
        AppHost host = AppHost.launchSignedIn();

        host.watchOnHome(0, "City Lights Tonight");

        PlayerActivity player = host.runUntil(PlayerActivity.class);
        // The player gets its parameters as a serializable extra, under the key built by
        // Extras.key.
        VideoParams params = (VideoParams) player.getIntent().getSerializableExtra(Extras.key(K.PLAYER.VIDEO_PARAMS));
        String url = params.getVideoUrl();
        // The URL ends with the query parameters in this order: nltnt is a single digit, did is
        // any non-empty value, and the hdnts token has its = and ~ URL-encoded as %3D and %7E,
        // carrying exp digits, an acl and a 64-digit lowercase hex hmac.
        assertTrue(url, url.matches(".*[?&]nltid=pivottv&nltdt=android&nltnt=\\d&did=[^&]+"
                + "&hdnts=exp%3D\\d+%7Eacl%3D[^&]+%7Ehmac%3D[0-9a-f]{64}"));
        // The signed URL comes after a call to the server's /sloc path.
        assertTrue(AccountApi.CALLS.contains("/sloc"));
        // It plays with no TV-provider authorization asked.
        CommonVideoController controller = PlayerJobs.controller(host);
        assertTrue(host.runUntil(controller::isPlaying, 10000));
        PlayerJobs.assertStream(controller, "vod/1001");
        // No progress dialog asking for authorization was ever shown, across every dialog of the
        // run.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && shadowOf((ProgressDialog) dialog)
                    .getMessage().toString().equals(player.getString(R.string.GET_AUTHORIZATION)));
        }
    }

    /** Each result code of a refused login and the message the form shows for it. */
    @Test
    public void loginResultCodesMapToTheirMessages() throws Exception {
        AppHost host = openLoginForm();
        FreePreviewLoginFragment form = (FreePreviewLoginFragment) ((FreePreviewLoginActivity) host.top())
                .getSupportFragmentManager().findFragmentById(R.id.free_preview_fragment_container);
        // Reached by reflection because selectMessage is private. Renaming it or changing its
        // parameter makes this throw NoSuchMethodException.
        Method selectMessage = FreePreviewLoginFragment.class.getDeclaredMethod("selectMessage", String.class);
        selectMessage.setAccessible(true);
        // LinkedHashMap keeps the codes in order and allows the null key.
        Map<String, Integer> messages = new LinkedHashMap<>();
        messages.put("loginlocked", R.string.FREE_PREVIEW_LOGIN_MSG_LOGINLOCKED);
        messages.put("connectfailednoaccess", R.string.FREE_PREVIEW_LOGIN_MSG_CONNECTFAILEDNOACCESS);
        messages.put("connectfailed", R.string.FREE_PREVIEW_LOGIN_MSG_CONNECTFAILED);
        messages.put("loginnotfound", R.string.FREE_PREVIEW_LOGIN_MSG_LOGINNOTFOUND);
        messages.put("loginnotfoundnoemail", R.string.FREE_PREVIEW_LOGIN_MSG_LOGINNOTFOUNDNOEMAIL);
        messages.put("loginexpired", R.string.FREE_PREVIEW_LOGIN_MSG_LOGINEXPIRED);
        messages.put("logindisabled", R.string.FREE_PREVIEW_LOGIN_MSG_LOGINDISABLED);
        messages.put("failedhassubscription", R.string.FREE_PREVIEW_LOGIN_MSG_FAILEDHASSUBSCRIPTION);
        messages.put("loginfailed", R.string.FREE_PREVIEW_LOGIN_MSG_LOGINFAILED);
        // The match is case-sensitive: the uppercase code falls back to the generic login-failed
        // message.
        messages.put("LOGINLOCKED", R.string.FREE_PREVIEW_LOGIN_MSG_LOGINFAILED);
        // No code at all also gets the generic message.
        messages.put(null, R.string.FREE_PREVIEW_LOGIN_MSG_LOGINFAILED);
        for (Map.Entry<String, Integer> code : messages.entrySet()) {
            // The code is the assertion message, so a failure names the code that mapped wrongly.
            assertEquals(code.getKey(), host.top().getString(code.getValue()), selectMessage.invoke(form, code.getKey()));
        }
    }
}
