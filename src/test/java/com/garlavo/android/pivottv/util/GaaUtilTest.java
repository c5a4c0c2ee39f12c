/*
 * Loads the phone asset config and a tracking id and starts the analytics tracker. It then calls
 * GaaUtil's page functions and reads back the hits recorded under that id. One named page must
 * yield a single appview after the session start. Closing a page and a blank name add nothing, and
 * ending the tracker adds an end hit with no screen name.
 */
package com.garlavo.android.pivottv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;

import com.garlavo.android.pivottv.component.provider.STAnalyticsTracker;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.application.config.ContainerConfigParser;
import com.google.analytics.tracking.android.GoogleAnalytics;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GaaUtilTest {

    @Test
    public void pageViewReachesTheAnalyticsTracker() {
        Application app = RuntimeEnvironment.getApplication();
        // the asset config (isEnableGaa) and the feed's tracking id, as the app loads them
        ConfigManager.load(new ContainerConfigParser(app), "config_phone.xml", true);
        // The same id is used below to look up the tracker whose hits are read.
        ConfigManager.putParam("gaa", "UA-LOCAL-1");
        STAnalyticsTracker.createInstance(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        GaaUtil.trackPageViewed(activity, "Watch Live/Take Action");
        GaaUtil.trackPageClosed(activity);
        GaaUtil.trackPageViewed(activity, " ");

        List<Map<String, String>> hits = GoogleAnalytics.getInstance(app).getTracker("UA-LOCAL-1").getHits();
        // Neither trackPageClosed nor the name made of a single space adds a hit, so only the
        // session start and one appview are counted.
        assertEquals(2, hits.size());
        assertEquals("start", hits.get(0).get("&sc"));
        assertEquals("appview", hits.get(1).get("&t"));
        assertEquals("Watch Live/Take Action", hits.get(1).get("&cd"));
        // Ending the tracker appends a third hit to the same list read above.
        STAnalyticsTracker.end();
        assertEquals("end", hits.get(2).get("&sc"));
        assertFalse(hits.get(2).containsKey("&cd"));
    }
}
