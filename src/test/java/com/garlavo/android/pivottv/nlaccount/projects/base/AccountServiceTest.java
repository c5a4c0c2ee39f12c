package com.garlavo.android.pivottv.nlaccount.projects.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.garlavo.android.pivottv.nlaccount.projects.bean.LoginResult;
import com.garlavo.common.connection.HttpDataService;

import localserver.AccountApi;
import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The free-preview account jobs against the local account server: login, forgot password, token
 * login at the next start, the session poll, logout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountServiceTest {

    static final String LIB_CONFIG = LocalServer.BASE + "config/lib.xml";

    private Context context;

    private AccountService service;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        context = RuntimeEnvironment.getApplication();
        HttpDataService.initialize(context);
        service = start();
    }

    /** What a start does: a fresh service with the account server config and no cookies. */
    private AccountService start() throws Exception {
        HttpDataService.clearCookies(true);
        AccountService.destroyAccountService();
        AccountService service = AccountService.getInstance();
        service.initialize(context, true, LIB_CONFIG);
        return service;
    }

    @Test
    public void loginWithGoodAccountStartsSession() throws Exception {
        LoginResult result = service.login(context, "viewer@example.com", "preview1");

        assertEquals("loginsuccess", result.getCode());
        assertEquals("Vera", result.getGivenName());
        assertTrue(service.isLogin());
        assertTrue(service.isHasToken(context));
        assertTrue(service.checkSessionpoll().isLoggedIn());
    }

    @Test
    public void wrongPasswordAndUnknownUserAreRefused() throws Exception {
        assertEquals("loginfailed", service.login(context, "viewer@example.com", "preview2").getCode());
        assertFalse(service.isLogin());
        assertEquals("loginnotfound", service.login(context, "nobody@example.com", "preview1").getCode());
        assertFalse(service.isLogin());
        assertFalse(service.isHasToken(context));
        assertFalse(service.checkSessionpoll().isLoggedIn());
    }

    @Test
    public void forgotPasswordKnownAndUnknownUser() throws Exception {
        assertEquals("passwordsent", service.forgotPassword("guest@example.com").getCode());
        assertEquals("loginnotfound", service.forgotPassword("nobody@example.com").getCode());
    }

    @Test
    public void savedTokenLogsInAtNextStart() throws Exception {
        service.login(context, "guest@example.com", "preview2");
        String token = service.getAccToken(context);

        service = start();
        LoginResult result = service.loginByToken(context);

        assertEquals("loginsuccess", result.getCode());
        assertEquals("guest@example.com", result.getUserName());
        assertTrue(service.isLogin());
        assertEquals(token, service.getAccToken(context));
        assertTrue(service.checkSessionpoll().isLoggedIn());
    }

    @Test
    public void refusedTokenIsDeleted() throws Exception {
        service.setAccToken(context, "no-such-token");

        assertEquals("loginfailed", service.loginByToken(context).getCode());
        assertFalse(service.isLogin());
        assertFalse(service.isHasToken(context));
        assertNull(service.loginByToken(context));
    }

    @Test
    public void sessionEndedByServerTimesOut() throws Exception {
        service.login(context, "viewer@example.com", "preview1");
        assertFalse(service.isSessionPollTimeOut(context));

        AccountApi.endSessions("viewer@example.com");

        assertTrue(service.isSessionPollTimeOut(context));
        assertFalse(service.isLogin());
        assertFalse(service.isHasToken(context));
    }

    @Test
    public void logoutEndsSessionAndToken() throws Exception {
        service.login(context, "viewer@example.com", "preview1");
        String token = service.getAccToken(context);

        assertEquals("logout", service.logout(context).getCode());

        assertFalse(service.isLogin());
        assertFalse(service.isHasToken(context));
        assertFalse(service.checkSessionpoll().isLoggedIn());
        service.setAccToken(context, token);
        assertEquals("loginfailed", service.loginByToken(context).getCode());
    }
}
