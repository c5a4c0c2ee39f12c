/*
 * Loads feeds through HttpDataService from LocalServer after setUp has made the same service
 * settings as the app, since the parsers fetch through that service and need it ready first. One
 * test reads a path the server doesn't serve and expects NotFoundException; the other writes a
 * config feed that names, per device id, another config to follow. tearDown resets the server so
 * the written feed doesn't reach other tests.
 */
package com.garlavo.common.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import com.garlavo.android.pivottv.bean.AppConfig;
import com.garlavo.android.pivottv.bean.LiveChannel;
import com.garlavo.android.pivottv.dao.AdvanceConfigParser;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.connection.exception.NotFoundException;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The splash's feed loads from the local server, with the HTTP settings the app makes at start: a
 * missing feed, and the config feed's redirect by device (the feeds themselves are checked by
 * StartJobs). A plain Application stands for the app's, whose HTTP set-up is repeated here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedLoadTest {

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        // As PivotApplication.initHttpDataService does.
        Context context = RuntimeEnvironment.getApplication();
        HttpDataService.initialize(context);
        HttpDataService.setDefaultCacheMode(HttpDataTask.CacheMode.READ_CACHE_IF_NEEDED);
        HttpDataService.setDefaultRequestMode(HttpDataTask.RequestMode.AUTO);
        HttpDataService.setDiscCache(HttpDataService.newDiscCache(context));
    }

    @After
    public void tearDown() {
        LocalServer.reset();
    }

    @Test
    public void missingFeedIsNotFound() throws Exception {
        try {
            // The parser passes the service's NotFoundException on instead of returning an empty
            // bean.
            CommonParser.parse(LocalServer.BASE + "live/none.xml", new LiveChannel());
            fail();
        } catch (NotFoundException expected) {
        }
    }

    @Test
    public void followsTheDeviceRedirect() throws Exception {
        // The feed's olist has a default url, lib.xml, and a did child sending device-1 to
        // app.xml; its own gaa value is "other".
        LocalServer.put("/config/olist.xml", "<config><olist url=\"" + LocalServer.BASE + "config/lib.xml\">"
                + "<did url=\"" + LocalServer.BASE + "config/app.xml\">device-1</did></olist><gaa>other</gaa></config>");
        AppConfig app = AdvanceConfigParser.parse(LocalServer.BASE + "config/olist.xml", "device-1", new AppConfig());
        // device-1 matches the did and ends with app.xml's gaa; device-2 matches no did and ends
        // with "other".
        assertEquals("UA-LOCAL-1", app.getParams().get("gaa"));
        app = AdvanceConfigParser.parse(LocalServer.BASE + "config/olist.xml", "device-2", new AppConfig());
        assertEquals("other", app.getParams().get("gaa"));
    }
}
