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
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerInit;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerLogin;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeFailedSupporter.AdobeError;
import com.garlavo.android.pivottv.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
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

        @Override public void onSuccess() { success = true; }
        @Override public void onFailed(AdobeError type) { }
    }

    private static final class Login implements AdobeListenerLogin {
        ArrayList<NLMvpd> providers;

        @Override public WebView displayWebView() { return null; }
        @Override public void displayProviderDialog(ArrayList<NLMvpd> mvpds, ProviderDialogSupport displayer) {
            providers = mvpds;
        }
        @Override public AdobePassWebViewClient getWebViewClient() { return null; }
        @Override public void onLoginSuccess() { }
        @Override public void onLoginFailed(AdobeError e) { }
    }

    private static AdobePassAccount init(AdobePassConfigration config) throws InterruptedException {
        Init init = new Init();
        AdobePassAccount.initAdobepass(RuntimeEnvironment.getApplication(), config, init);
        await(() -> init.success);
        return AdobePassAccount.getInstance();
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
}
