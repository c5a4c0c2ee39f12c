/*
 * Drives NLServicesManager and AccountService against LocalServer on localhost:18080. setUp starts
 * the server and initializes HttpDataService with the application context; each test then creates
 * the manager singleton for a device type and app name, and either loads the lib config or only
 * sets its URL before other calls. Calls share state: the cookies HttpDataService keeps and the
 * auth token that NLServicesHelper reads through the context, which is what makes a session
 * visible to later session checks.
 */
package com.garlavo.nlservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.garlavo.android.pivottv.nlaccount.common.bean.AccountConfig;
import com.garlavo.android.pivottv.nlaccount.common.bean.UserInfo;
import com.garlavo.android.pivottv.nlaccount.projects.base.AccountService;
import com.garlavo.android.pivottv.nlaccount.projects.bean.CheckUsernameResult;
import com.garlavo.android.pivottv.nlaccount.projects.bean.RegisterResult;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.nlservices.bean.NLAuthentication;
import com.garlavo.nlservices.bean.NLLibConfigItem;
import com.garlavo.nlservices.bean.NLPublishingPoints;
import com.garlavo.nlservices.bean.NLSessionCheck;
import com.garlavo.nlservices.helper.NLServicesHelper;
import com.garlavo.nlservices.impl.NLAuthServices;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The nlservices library against the local server: the example, device linking and token auth
 * with the session check, and an unknown publishing point.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NLServicesManagerTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        context = RuntimeEnvironment.getApplication();
        HttpDataService.initialize(context);
    }

    /**
     * The example of the README: create the manager, load its config, get a publishing point,
     * then register a user and check the name through AccountService.
     */
    @Test
    public void example() throws Exception {
        // createInstance must come before getInstance, which returns the instance just made.
        NLServicesManager.createInstance(context, NLServicesManager.NLDevices.ANDROID_PHONE, "PivotTV");
        NLServicesManager manager = NLServicesManager.getInstance();
        // The returned config's map configures AccountService below.
        NLLibConfigItem config = manager.loadConfig("http://localhost:18080/config/lib.xml");

        NLPublishingPoints point = new NLPublishingPoints();
        point.setType(NLPublishingPoints.Type.VIDEO);
        point.setId("1001");
        String streamUrl = manager.getPublishingPoints(point);

        AccountService accounts = AccountService.getInstance();
        // AccountService is initialized and given the lib config's parameters before register and
        // checkUsername can use the server.
        accounts.initialize(context, true);
        AccountConfig accountConfig = new AccountConfig();
        accountConfig.setParams(config.getConfigMap());
        accounts.handleServerConfig(accountConfig);
        UserInfo user = new UserInfo();
        user.setUserName("example@example.com");
        user.setPassword("example1");
        user.setFirstName("Ed");
        user.setLastName("Example");
        // The server keeps the new user: the first register gives "registered", and both the name
        // check and a second register then give "alreadyexists".
        RegisterResult registered = accounts.register(user);
        CheckUsernameResult checked = accounts.checkUsername("example@example.com");

        assertEquals("http://localhost:18080/streams/1001/playlist.m3u8", streamUrl);
        assertEquals("registered", registered.getCode());
        assertEquals("alreadyexists", checked.getCode());
        assertEquals("alreadyexists", accounts.register(user).getCode());
    }

    @Test
    public void deviceLinkingAndTokenAuthStartSessions() throws Exception {
        NLServicesManager.createInstance(context, NLServicesManager.NLDevices.ANDROID_TABLET, "PivotTV");
        NLServicesManager manager = NLServicesManager.getInstance();
        // Only the URL is set; the later getLibConfig call still gives the secure location server.
        manager.setConfigUrl("http://localhost:18080/config/lib.xml");

        NLAuthentication auth = manager.deviceLinking("guest@example.com", "preview2", "Tablet");
        assertTrue(auth.isSuccess());
        assertEquals("guest@example.com", auth.getUsername());
        // Linking saves the returned token where NLServicesHelper.getAuthToken finds it.
        assertEquals(auth.getToken(), NLServicesHelper.getAuthToken(context));
        // The session started by linking reports logged in, with the linked name as uid.
        NLSessionCheck session = manager.sessionCheck(true);
        assertTrue(session.isLoggedIn());
        assertEquals("guest@example.com", session.getDataMap().get("uid"));

        // Clearing the cookies ends the session while the saved token remains, so authByToken,
        // given the context holding it, starts a session again.
        HttpDataService.clearCookies(true);
        assertFalse(manager.sessionCheck().isLoggedIn());
        NLAuthentication byToken = new NLAuthServices().authByToken(context,
                manager.getLibConfig().getLocServerSecure() + "/secure/authenticate");
        assertTrue(byToken.isSuccess());
        assertTrue(manager.sessionCheck().isLoggedIn());
    }

    @Test
    public void unknownPublishingPointGivesNoUrl() throws Exception {
        NLServicesManager.createInstance(context, NLServicesManager.NLDevices.ANDROID_PHONE, "PivotTV");
        NLServicesManager manager = NLServicesManager.getInstance();
        manager.setConfigUrl("http://localhost:18080/config/lib.xml");
        NLPublishingPoints point = new NLPublishingPoints();
        point.setType(NLPublishingPoints.Type.VIDEO);
        point.setId("9999");

        // An id the server doesn't know gives null rather than an exception.
        assertNull(manager.getPublishingPoints(point));
    }
}
