/*
 * Builds a ValidateStreamUrlManager from the lib config that the local server serves. It runs the
 * manager on a fixed playlist URL with a secret prefix that does not match. The check is that only
 * the plain tracking query comes back, with no signature.
 */
package com.garlavo.android.pivottv.nlaccount.enctypt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.garlavo.android.pivottv.nlaccount.common.parser.AccountConfigParser;
import com.garlavo.android.pivottv.nlaccount.enctypt.bean.CdnTrackerConfig;
import com.garlavo.android.pivottv.nlaccount.enctypt.bean.EnctyptConfig;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.application.config.ContainerConfigParser;

import java.util.HashMap;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Stream URL signing with the lib config feed's keys: a wrong secret leaves the URL unsigned (the
 * signed URL is the app-level tests' part).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ValidateStreamUrlManagerTest {

    private static final String STREAM = LocalServer.BASE + "streams/1001/playlist.m3u8";

    private Context context;

    private HashMap<String, String> config;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        context = RuntimeEnvironment.getApplication();
        HttpDataService.initialize(context);
        ConfigManager.load(new ContainerConfigParser(context), "config_phone.xml", true);
        // The lib config is fetched from the local server and merged over the container config, so
        // the manager's flags and keys come from the same feed the app reads.
        config = AccountConfigParser.parse(LocalServer.BASE + "config/lib.xml", null).getParams();
        ConfigManager.putParams(config);
        // The device id set here reappears as did=device-1 in the expected URL.
        ConfigManager.putParam("deviceId", "device-1");
    }

    /** Validates STREAM with the lib config's keys, the given secret prefix, and waits for the URL. */
    private String validate(String secretKeyPrefix) throws Exception {
        // Boolean.valueOf gives false for a missing key, so an absent enc_android or
        // enableCdnTracking turns that feature off instead of throwing.
        ValidateStreamUrlManager manager = new ValidateStreamUrlManager(context,
                new EnctyptConfig(Boolean.valueOf(config.get("enc_android")), secretKeyPrefix,
                        config.get("sloc"), config.get("num1")),
                new CdnTrackerConfig(Boolean.valueOf(config.get("enableCdnTracking")),
                        config.get("app"), config.get("cdnTrackingDeviceId")));
        // A one-element array lets the anonymous listener hand its result out of the callback.
        final String[] url = new String[1];
        manager.validateStreamUrl(new TaskContext(), STREAM, new ValidateStreamUrlManager.ValidateUrlListener() {
            @Override
            public void onValidatedUrl(String validated) {
                url[0] = validated;
            }
        });
        // The result arrives through the main looper, so the looper is idled every 20 ms until the
        // URL is set or 10 s pass; on timeout null is returned and the assertion fails.
        long end = System.currentTimeMillis() + 10000;
        while (url[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return url[0];
    }

    @Test
    public void wrongSecretLeavesUrlUnsigned() throws Exception {
        String url = validate("not-the-secret-");

        assertEquals(STREAM + "?nltid=pivottv&nltdt=android&nltnt=2&did=device-1", url);
    }
}
