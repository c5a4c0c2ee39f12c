/*
 * Calls AccountService directly against the local account server. It covers an order without
 * accepted payment, a subscription whose billing data then shows in getBillingInfo, a stream URL
 * for a subscriber, a device unlink, and a stored token the server refuses. Each test starts from
 * a freshly created service initialized from the served lib config. The server's payment switch is
 * put back off after each test.
 */
package com.garlavo.android.pivottv.nlaccount.projects.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.garlavo.android.pivottv.nlaccount.common.bean.BillingInfo;
import com.garlavo.android.pivottv.nlaccount.common.bean.PublishPoint;
import com.garlavo.android.pivottv.nlaccount.common.bean.UserInfo;
import com.garlavo.android.pivottv.nlaccount.projects.bean.SubscriptionResult;
import com.garlavo.common.connection.HttpDataService;

import localserver.AccountApi;
import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The AccountService calls no screen uses: order, subscription with billing info, publish point,
 * device unlink (the username check is in NLServicesManagerTest's example); and a stored token the
 * server refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountServiceCallsTest {

    private Context context;

    private AccountService service;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        context = RuntimeEnvironment.getApplication();
        HttpDataService.initialize(context);
        // The singleton is destroyed first so no login or token from an earlier test survives into
        // getInstance().
        AccountService.destroyAccountService();
        service = AccountService.getInstance();
        service.initialize(context, true, LocalServer.BASE + "config/lib.xml");
    }

    @After
    public void tearDown() {
        // AccountApi keeps the switch across tests, so a test that turns it on must not leak it;
        // orderIsUnpaid relies on it being off.
        AccountApi.setPaymentsAccepted(false);
    }

    /**
     * Billing data that the subscription and order calls both take; the subscription test reads
     * the same city back from getBillingInfo.
     */
    private static UserInfo billingUser() {
        UserInfo user = new UserInfo();
        user.setBillingAddress1("1 Main Street");
        user.setCity("Springfield");
        user.setState("IL");
        user.setZipCode("62701");
        user.setCountry("US");
        user.setCardNumber("4111111111111111");
        user.setExpMonth(7);
        user.setExpYear(2030);
        user.setCardHolderName("Gus Guest");
        user.setPhoneNumber("5550100");
        user.setPt("1");
        return user;
    }

    @Test
    public void orderIsUnpaid() throws Exception {
        // With payments not accepted, the order comes back as failedpayment.
        assertEquals("failedpayment", service.order("2001", billingUser()).getCode());
    }

    @Test
    public void subscriptionBillingShowsInBillingInfo() throws Exception {
        // Before any login there is no access; after the paid subscription the same call returns
        // the login and the billing address just sent.
        assertTrue(service.getBillingInfo().isNoAccess());
        service.login(context, "guest@example.com", "preview2");
        AccountApi.setPaymentsAccepted(true);

        SubscriptionResult result = service.subscription("monthly", billingUser());
        BillingInfo billing = service.getBillingInfo();

        assertEquals("subscribedsuccess", result.getCode());
        assertFalse(billing.isNoAccess());
        assertEquals("guest@example.com", billing.getLogin().getUserName());
        assertEquals("Springfield", billing.getBillingAddress().getCity());
    }

    @Test
    public void subscriberGetsStreamUrl() throws Exception {
        service.login(context, "viewer@example.com", "preview1");
        PublishPoint point = new PublishPoint();
        point.setType("video");
        point.setId("1002");

        // The viewer account is a subscriber, so the video publish point with id 1002 resolves to
        // that stream's playlist on the local server.
        assertEquals("http://localhost:18080/streams/1002/playlist.m3u8", service.fetchStreamsUrl(point));
    }

    @Test
    public void deviceUnlinkLogsOut() throws Exception {
        service.login(context, "viewer@example.com", "preview1");

        // Unlinking both ends the session and removes the stored token.
        assertEquals("deviceunlinked", service.deviceUnlink(context).getCode());
        assertFalse(service.isLogin());
        assertFalse(service.isHasToken(context));
    }

    @Test
    public void refusedTokenIsDeleted() throws Exception {
        service.setAccToken(context, "no-such-token");

        // The refused token is deleted, so a second loginByToken has no token to send and returns
        // null instead of a result.
        assertEquals("loginfailed", service.loginByToken(context).getCode());
        assertFalse(service.isLogin());
        assertFalse(service.isHasToken(context));
        assertNull(service.loginByToken(context));
    }
}
