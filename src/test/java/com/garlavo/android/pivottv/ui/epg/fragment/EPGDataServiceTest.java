package com.garlavo.android.pivottv.ui.epg.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.garlavo.android.pivottv.bean.epg.Schedule;
import com.garlavo.android.pivottv.ui.epg.bean.Channel;
import com.garlavo.android.pivottv.ui.epg.bean.EPGs;
import com.garlavo.android.pivottv.ui.epg.widget.EPGView;
import com.garlavo.android.pivottv.util.ParserUtil;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.util.DateUtil;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.application.config.ContainerConfigParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The tablet grid's loader: rows are the days of the schedule feed, as the splash makes them;
 * the first layout loads the visible block and its neighbours from the epgTimeFeedUrl feed.
 * The view is laid out four half-hours wide and two rows high, so a time block holds four
 * half-hours and a channel block two rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w1280dp-h800dp")
public class EPGDataServiceTest {

    private EPGDataManager mManager;

    private EPGDataService mService;

    private EPGs.EPG[] mSchedule;

    private int mChanges;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        Context context = RuntimeEnvironment.getApplication();
        ConfigManager.load(new ContainerConfigParser(context), "config_tablet.xml", true);
        HttpDataService.initialize(context);
        HttpDataService.setDefaultCacheMode(HttpDataTask.CacheMode.READ_CACHE_IF_NEEDED);
        HttpDataService.setDefaultRequestMode(HttpDataTask.RequestMode.AUTO);
        // As BaseApplication.onServerConfigLoaded does.
        DateUtil.initialize(ConfigManager.getValue("timezone"), ConfigManager.getValue("timezone_format"));
        EPGConfiguration.initialize(context.getResources());

        Schedule schedule = ParserUtil.parserEpg(LocalServer.BASE + "epg/schedule.json");
        mSchedule = ParserUtil.convertToEPG(schedule.getDays());
        Channel[] days = ParserUtil.convertToChannels(mSchedule);
        mManager = new EPGDataManager(days, 1);
        mService = new EPGDataService(mManager);
        mService.setOnDataChangedListener(new EPGDataService.OnDataChangedListener() {
            @Override
            public void onDataChanged() {
                mChanges++;
            }
        });

        EPGConfiguration c = EPGConfiguration.getInstance();
        int width = c.indicatorWidth + 4 * c.barWidth_HalfHour;
        int height = c.barHeight + c.dividerHeight + 2 * c.indicatorFullHeight;
        mService.onLayoutChanged(new EPGView(context), 0, 0, width, height);
        waitForBlocks(4);
    }

    @After
    public void tearDown() {
        mService.destroy();
    }

    /** Waits until the given number of blocks is loaded and their results are on the main thread. */
    private void waitForBlocks(int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            synchronized (mManager.roster) {
                if (mManager.roster.size() == count && !mManager.roster.containsValue(Boolean.FALSE)) {
                    break;
                }
            }
            Thread.sleep(50);
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<EPGCell> cells(int row) {
        List<EPGCell> cells = new ArrayList<>();
        for (EPGView.Cell cell : mManager.rows.get(row).getCells()) {
            cells.add((EPGCell) cell);
        }
        return cells;
    }

    @Test
    public void loadsTheVisibleBlocksFromTheGridFeed() {
        EPGConfiguration c = EPGConfiguration.getInstance();
        Set<String> scheduled = new HashSet<>();
        for (EPGs.EPG epg : mSchedule) {
            scheduled.add(epg.getChannelId() + "/" + epg.getProgramId());
        }
        // Two time blocks (00:00 to 04:00): the film at midnight and the music from two o'clock.
        List<EPGCell> today = cells(0);
        assertEquals(2, today.size());
        assertEquals("Late Night Movie", today.get(0).epg.getName_EN_US());
        assertEquals(0, today.get(0).getLeft());
        assertEquals(4 * c.barWidth_HalfHour, today.get(0).getRight());
        assertEquals("Overnight Music", today.get(1).epg.getName_EN_US());
        assertEquals(4 * c.barWidth_HalfHour, today.get(1).getLeft());
        assertEquals(12 * c.barWidth_HalfHour, today.get(1).getRight());
        for (int row = 0; row < 4; row++) {
            for (EPGCell cell : cells(row)) {
                String id = ((EPGRow) mManager.rows.get(row)).channel.getId();
                assertTrue(scheduled.contains(id + "/" + cell.epg.getProgramId()));
            }
        }
        assertTrue(mChanges > 0);
    }

    @Test
    public void requestsGroupTheRowsOfOneChannelBlock() {
        // The root block and the one below it: rows 0 to 3, each with its two programmes.
        for (int row = 0; row < 4; row++) {
            assertEquals("row " + row, 2, cells(row).size());
        }
        for (int row = 4; row < mManager.rows.size(); row++) {
            assertEquals("row " + row, 0, cells(row).size());
        }
    }
}
