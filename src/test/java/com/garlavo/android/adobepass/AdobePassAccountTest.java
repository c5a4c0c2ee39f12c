package com.garlavo.android.adobepass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import com.garlavo.android.adobepass.bean.AdobePassConfigration;
import com.garlavo.android.adobepass.bean.NLMvpd;
import com.garlavo.android.adobepass.componet.AdobePassWebViewClient;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerCheckAuthorization;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerInit;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerLogin;
import com.garlavo.android.adobepass.interfaces.listener.ValidateMVPDTokenListener;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeFailedSupporter.AdobeError;
import com.garlavo.android.pivottv.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

/**
 * TV-provider sign-in through AdobePassAccount and its handler, against the SDK stand-in and the
 * local server, with the settings of the lib config feed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdobePassAccountTest {

    private static final String RESOURCE_ID = "pivottv";

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    /** The settings as the splash builds them from the lib config. */
    private static AdobePassConfigration config(String password) {
        AdobePassConfigration config = new AdobePassConfigration("PIVOTTV", password, R.raw.adobepass);
        config.setStaging(R.raw.adobepass_stage, "pivottv-stage-1");
        config.setLocMVPDImgServer("http://localhost:18080/mvpd/images");
        config.setLocValidateTokenServer("http://localhost:18080/mvpd/validate");
        return config;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    private static final class Init implements AdobeListenerInit {
        boolean success;
        AdobeError error;

        @Override public void onSuccess() { success = true; }
        @Override public void onFailed(AdobeError type) { error = type; }
    }

    private static final class Login implements AdobeListenerLogin {
        ArrayList<NLMvpd> providers;
        ProviderDialogSupport dialog;
        WebView webView;
        boolean success;
        AdobeError error;

        @Override public WebView displayWebView() {
            return webView = new WebView(RuntimeEnvironment.getApplication());
        }
        @Override public void displayProviderDialog(ArrayList<NLMvpd> mvpds, ProviderDialogSupport displayer) {
            providers = mvpds;
            dialog = displayer;
        }
        @Override public AdobePassWebViewClient getWebViewClient() { return null; }
        @Override public void onLoginSuccess() { success = true; }
        @Override public void onLoginFailed(AdobeError e) { error = e; }
    }

    private static AdobePassAccount init(AdobePassConfigration config) throws InterruptedException {
        Init init = new Init();
        AdobePassAccount.initAdobepass(RuntimeEnvironment.getApplication(), config, init);
        await(() -> init.success);
        return AdobePassAccount.getInstance();
    }

    /** Picks the provider in the list and finishes its login page at the redirect URL. */
    private static Login signIn(AdobePassAccount account, String mvpdId) throws Exception {
        Login login = new Login();
        account.login(login);
        await(() -> login.providers != null);
        for (NLMvpd mvpd : login.providers) {
            if (mvpd.getId().equals(mvpdId)) {
                login.dialog.setProvider(mvpd);
            }
        }
        await(() -> login.webView != null && shadowOf(login.webView).getLastLoadedUrl() != null);
        shadowOf(login.webView).getWebViewClient().shouldOverrideUrlLoading(login.webView, "adobepass://android.app");
        await(() -> login.success || login.error != null);
        return login;
    }

    private static List<String> ids(List<NLMvpd> mvpds) {
        List<String> ids = new ArrayList<>();
        for (NLMvpd mvpd : mvpds) {
            ids.add(mvpd.getId());
        }
        return ids;
    }

    @Test
    public void initListsTheWhitelistedProvidersOfTheLibConfig() throws Exception {
        AdobePassConfigration config = config("pivottv-local-1");
        NLMvpd satellite = new NLMvpd();
        satellite.setId("localsatellite");
        NLMvpd unknown = new NLMvpd();
        unknown.setId("unknown");
        NLMvpd cable = new NLMvpd();
        cable.setId("localcable");
        config.setMvpdWhiteList(new NLMvpd[] {satellite, unknown, cable});
        AdobePassAccount account = init(config);

        assertTrue(account.isInitialized());
        assertFalse(account.isLogin());
        Login login = new Login();
        account.login(login);
        await(() -> login.providers != null);
        assertEquals(List.of("localsatellite", "localcable"), ids(login.providers));
        assertEquals("Local Cable", login.providers.get(1).getName());
    }

    @Test
    public void wrongKeystorePasswordFailsTheInitWithAConfigError() throws Exception {
        // A first init, as at the app's start: no handler exists yet.
        AdobePassAccount account = new AdobePassAccount();
        Init init = new Init();
        account.init(RuntimeEnvironment.getApplication(), config("wrong"), init);
        await(() -> init.error != null);

        assertEquals(AdobeError.CONFIG_ERROR, init.error);
        assertFalse(init.success);
        assertFalse(account.isInitialized());
    }

    @Test
    public void refusedAuthorizationAndExpiredTokenFail() throws Exception {
        AdobePassAccount account = init(config("pivottv-local-1"));
        signIn(account, "localfiber");
        AdobeError[] refused = new AdobeError[1];
        account.checkAuthorization(RESOURCE_ID, new AdobeListenerCheckAuthorization() {
            @Override public void onCheckAuthorizationSuccess(String t, String resourceId) { fail(t); }
            @Override public void onCheckAuthorizationFailed(AdobeError error) { refused[0] = error; }
        });
        await(() -> refused[0] != null);
        assertEquals(AdobeError.TOKENREQUEST_ERROR, refused[0]);
        assertEquals("User Not Authorized Error", refused[0].getDescription());

        String expired = Base64.getEncoder().encodeToString(
                ("PIVOTTV|" + RESOURCE_ID + "|localcable|1").getBytes(StandardCharsets.UTF_8));
        String[] result = new String[1];
        account.validateToken(expired, null, new ValidateMVPDTokenListener() {
            @Override public void onValidateTokenSuccess(String metadata) { result[0] = "validated"; }
            @Override public void onValidateTokenFailed(AdobeError error, String message) { result[0] = "refused"; }
        });
        await(() -> result[0] != null);
        assertEquals("refused", result[0]);
    }
}
