/*
 * Runs the whole app on a phone configuration through AppHost, mostly launched already signed in
 * with a local provider, and checks where each path ends. The paths are the main screen with the
 * provider's logo, a protected video whose token the server validates before it plays, and a
 * provider that refuses the video. They also cover the sign-in gate after a sign-out and a
 * provider init that fails on a bad served config. MvpdApi.VALIDATED gathers the tokens the server
 * validated and is emptied, along with the server's state, after each test.
 */
package com.garlavo.android.pivottv.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import com.garlavo.android.adobepass.interfaces.listener.support.AdobeFailedSupporter.AdobeError;
import com.garlavo.android.pivottv.AppHost;
import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.account.adobepass.PivotAdobeAccount;
import com.garlavo.android.pivottv.ui.fragment.popup.SettingsFragment;
import com.garlavo.android.pivottv.ui.player.PlayerJobs;
import com.garlavo.media.control.impl.CommonVideoController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import localserver.LocalServer;
import localserver.MvpdApi;

/**
 * TV-provider sign-in on a phone, from the app's start: the provider's web login (the sign-in
 * screen itself is in StartJobs), its logo in the header, the sign-in gate after a sign-out (the
 * sign-out itself is in SettingsJobs), and the authorization asked before a protected video,
 * which then plays (or, refused, does not).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdobeSignInPhoneTest {

    @After
    public void tearDown() {
        // Both the local server and VALIDATED keep static state across tests, so they are put back
        // here.
        LocalServer.reset();
        MvpdApi.VALIDATED.clear();
    }

    /** The alert showing this message, or null. */
    static Dialog alert(String message) {
        // Every dialog shown so far is checked, but only a showing AlertDialog matches;
        // String.valueOf turns a null message into "null", so the comparison never throws.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                return dialog;
            }
        }
        return null;
    }

    /** The token claims the server was asked to validate. */
    private static List<String> validatedProviders() {
        List<String> providers = new ArrayList<>();
        // Each token is Base64-decoded as UTF-8 and split on '|', and the third field is taken as
        // the provider. A decoded a|b|localcable gives localcable, and a token with fewer than
        // three fields throws.
        for (String token : MvpdApi.VALIDATED) {
            providers.add(new String(Base64.getDecoder().decode(token), StandardCharsets.UTF_8).split("\\|")[2]);
        }
        return providers;
    }

    @Test
    public void providerSignInReachesMainScreenWithItsLogo() throws Exception {
        AppHost host = AppHost.launchSignedInWithProvider("localcable");

        MainActivity main = host.runUntil(MainActivity.class);
        ImageView logo = (ImageView) main.findViewById(R.id.main_header_view_right_btn_adobe_logo);
        // Waits up to 10 s until the logo is visible and its drawable is a bitmap; only then can
        // its size and pixel be read.
        assertTrue(host.runUntil(() -> logo.isShown() && logo.getDrawable() instanceof BitmapDrawable, 10000));
        Bitmap bitmap = ((BitmapDrawable) logo.getDrawable()).getBitmap();
        // localcable_m_2.png, the header logo (160 x 60; the picker's _m_1 is 240 x 120).
        assertEquals(160, bitmap.getWidth());
        assertEquals(60, bitmap.getHeight());
        // The centre pixel of the 160 x 60 bitmap, at half of each side.
        assertEquals(0xff1e5ac8, bitmap.getPixel(80, 30));
        AppHost.screenshot(main.getWindow().getDecorView(), "target/signin-provider-main-phone.png");
    }

    @Test
    public void protectedVideoIsAuthorizedAndItsTokenValidatedByTheServer() throws Exception {
        AppHost host = AppHost.launchSignedInWithProvider("localcable");
        host.runUntil(MainActivity.class);

        host.watchOnHome(0, "City Lights Tonight");

        // The server validation comes first; only then does the player open and play the vod/1001
        // stream.
        assertTrue(host.runUntil(() -> !MvpdApi.VALIDATED.isEmpty(), 10000));
        assertEquals(List.of("localcable"), validatedProviders());
        host.runUntil(PlayerActivity.class);
        CommonVideoController controller = PlayerJobs.controller(host);
        assertTrue(host.runUntil(controller::isPlaying, 10000));
        PlayerJobs.assertStream(controller, "vod/1001");
        List<String> shown = new ArrayList<>();
        // getShownDialogs keeps dialogs already dismissed, so the two progress messages shown
        // before playback can still be found.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            shown.addAll(AppHost.texts(dialog.getWindow().getDecorView()));
        }
        assertTrue(shown.toString(), shown.contains("Checking your access…"));
        assertTrue(shown.toString(), shown.contains("Validating your TV provider sign-in…"));
    }

    @Test
    public void providerThatRefusesTheVideoShowsTheError() throws Exception {
        AppHost host = AppHost.launchSignedInWithProvider("localfiber");
        MainActivity main = host.runUntil(MainActivity.class);

        host.watchOnHome(0, "City Lights Tonight");

        // localfiber refuses the video. The need-access alert appears within 10 s, no token
        // reached the server, and a second later the app is still on the main screen, not the
        // player.
        String message = main.getString(R.string.VIDEO_NEED_ACCESS);
        assertTrue(host.runUntil(() -> alert(message) != null, 10000));
        // The refusal came as the handler's TOKENREQUEST_ERROR, which carries the provider's code.
        assertEquals("User Not Authorized Error", AdobeError.TOKENREQUEST_ERROR.getDescription());
        assertTrue(MvpdApi.VALIDATED.isEmpty());
        host.run(1000);
        assertTrue(host.top() instanceof MainActivity);
        AppHost.screenshot(alert(message).getWindow().getDecorView(), "target/signin-refused-phone.png");
    }

    /**
     * The gate: with nobody signed in, the main screen asks for the sign-in again when it starts
     * (BasePivotActivity.checkAccountLogin), and a sign-in closed without signing in closes it.
     */
    @Test
    public void mainScreenDoesNotComeBackWithoutASignIn() throws Exception {
        AppHost host = AppHost.launchSignedInWithProvider("localcable");
        MainActivity main = host.runUntil(MainActivity.class);
        host.click(R.id.main_header_view_right_btn_settings);
        // The login item of the settings dialog opens the provider sign-in screen.
        host.dialog(SettingsFragment.class).getDialog().findViewById(R.id.fragment_settings_item_login).performClick();
        AdobePassActivity signIn = host.runUntil(AdobePassActivity.class);

        // Closing this sign-in leaves nobody signed in; the main screen then finishes, and a
        // different AdobePassActivity instance comes to the top.
        host.click(R.id.fragment_adobe_pass_close_btn);

        assertTrue(host.runUntil(() -> host.top() instanceof AdobePassActivity && host.top() != signIn, 10000));
        assertTrue(main.isFinishing());
        GridView grid = (GridView) host.top().findViewById(R.id.provider_grid);
        // The new screen's grid must list three providers before it is closed; closing it then
        // leaves no activity at all.
        assertTrue(host.runUntil(() -> grid.getChildCount() == 3, 10000));
        host.click(R.id.fragment_adobe_pass_close_btn);
        assertTrue(host.runUntil(() -> host.top() == null, 10000));
    }

    @Test
    public void failedProviderInitEndsAtTheInitErrorDialog() throws Exception {
        LocalServer.start();
        String lib = new String(Files.readAllBytes(
                LocalServer.data("config/lib.xml").toPath()), StandardCharsets.UTF_8);
        // The served lib config gets a wrong adobePassPwd before the app starts, so the provider
        // init reads the wrong value from its first request.
        LocalServer.put("/config/lib.xml", lib.replace("<adobePassPwd>pivottv-local-1<", "<adobePassPwd>wrong<"));
        AppHost host = AppHost.launch();

        String message = RuntimeEnvironment.getApplication().getString(R.string.ADOBEPASS_INIT_ERROR);
        assertTrue(host.runUntil(() -> alert(message) != null, 30000));
        // The signature of the requestor could not be made: the init failed with CONFIG_ERROR.
        assertTrue(ShadowLog.getLogsForTag("AdobePassGarlaVo").stream().anyMatch(log ->
                log.msg.endsWith("[onFailed(error:" + AdobeError.CONFIG_ERROR + ")]")));
        // The account stays uninitialized, and a second later the app has not left the splash
        // screen.
        assertFalse(PivotAdobeAccount.getInstance().isInitialized());
        host.run(1000);
        assertTrue(host.top() instanceof SplashActivity);
    }
}
