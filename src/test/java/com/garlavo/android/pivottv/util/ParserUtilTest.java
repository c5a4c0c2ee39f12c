package com.garlavo.android.pivottv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.garlavo.android.pivottv.bean.epg.Schedule;
import com.garlavo.android.pivottv.ui.epg.bean.Channel;
import com.garlavo.android.pivottv.ui.epg.bean.EPGs;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.application.config.ContainerConfigParser;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The schedule feed as the splash loads it (locEPGFeed of the app config feed) and turns it into
 * the programmes and day rows of the schedule screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParserUtilTest {

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        Context context = RuntimeEnvironment.getApplication();
        ConfigManager.load(new ContainerConfigParser(context), "config_phone.xml", true);
        HttpDataService.initialize(context);
        HttpDataService.setDefaultCacheMode(HttpDataTask.CacheMode.READ_CACHE_IF_NEEDED);
        HttpDataService.setDefaultRequestMode(HttpDataTask.RequestMode.AUTO);
    }

    @Test
    public void scheduleFeedGivesTodaysProgrammes() throws Exception {
        Schedule schedule = ParserUtil.parserEpg(LocalServer.BASE + "epg/schedule.json");
        assertNotNull(schedule);
        EPGs.EPG[] epgs = ParserUtil.convertToEPG(schedule.getDays());
        Channel[] days = ParserUtil.convertToChannels(epgs);

        String today = PivotDateUtil.getLocalDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, days[0].getId());
        assertEquals("Today", days[0].getCode());
        assertTrue(days.length > 1);

        DateFormat utc = PivotDateUtil.getDateFormatUTC();
        List<EPGs.EPG> todays = new ArrayList<>();
        long now = System.currentTimeMillis();
        boolean onNow = false;
        for (EPGs.EPG epg : epgs) {
            if (today.equals(epg.getChannelId())) {
                todays.add(epg);
                long start = utc.parse(epg.getStartTime()).getTime();
                long end = utc.parse(epg.getEndTime()).getTime();
                assertEquals(String.valueOf(start), epg.getProgramId());
                onNow |= start <= now && now < end;
            }
        }
        assertEquals(schedule.getDays()[0].getItems().length, todays.size());
        assertEquals("Late Night Movie", todays.get(0).getName_EN_US());
        assertTrue("a programme airs now", onNow);
    }
}
