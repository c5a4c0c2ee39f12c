/*
 * Builds an EPGDataManager over the days parsed from the local server's schedule feed, and an
 * EPGDataService over that manager. It lays the service out once and waits until the blocks it
 * asked for have loaded. The manager's roster map, read under its own lock, records each block
 * request and whether it has finished. The test polls the roster, drains the main looper so posted
 * results reach the rows, and then checks which rows got programmes.
 */
package com.garlavo.android.pivottv.ui.epg.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.garlavo.android.pivottv.bean.epg.Schedule;
import com.garlavo.android.pivottv.ui.epg.bean.Channel;
import com.garlavo.android.pivottv.ui.epg.widget.EPGView;
import com.garlavo.android.pivottv.util.ParserUtil;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.util.DateUtil;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.application.config.ContainerConfigParser;

import java.util.ArrayList;
import java.util.List;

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

    /**
     * Holds the rows and the roster; the service fills the rows and marks blocks in the roster.
     */
    private EPGDataManager mManager;

    private EPGDataService mService;

    @Before
    public void setUp() throws Exception {
        // The server must be running before setUp parses the schedule from it and before the
        // service's block requests go out.
        LocalServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // Config is loaded first because DateUtil below takes its timezone values from it.
        ConfigManager.load(new ContainerConfigParser(context), "config_tablet.xml", true);
        HttpDataService.initialize(context);
        // The default modes are set before onLayoutChanged, which is where the first block
        // requests start.
        HttpDataService.setDefaultCacheMode(HttpDataTask.CacheMode.READ_CACHE_IF_NEEDED);
        HttpDataService.setDefaultRequestMode(HttpDataTask.RequestMode.AUTO);
        // As BaseApplication.onServerConfigLoaded does.
        DateUtil.initialize(ConfigManager.getValue("timezone"), ConfigManager.getValue("timezone_format"));
        // EPGConfiguration.getInstance, used below for the sizes, depends on this initialize call.
        EPGConfiguration.initialize(context.getResources());

        Schedule schedule = ParserUtil.parserEpg(LocalServer.BASE + "epg/schedule.json");
        Channel[] days = ParserUtil.convertToChannels(ParserUtil.convertToEPG(schedule.getDays()));
        mManager = new EPGDataManager(days, 1);
        mService = new EPGDataService(mManager);

        EPGConfiguration c = EPGConfiguration.getInstance();
        // The indicator column is added, so the area left for programmes is exactly 4 *
        // barWidth_HalfHour wide; the height is the header bar, its divider and two full rows.
        int width = c.indicatorWidth + 4 * c.barWidth_HalfHour;
        int height = c.barHeight + c.dividerHeight + 2 * c.indicatorFullHeight;
        mService.onLayoutChanged(new EPGView(context), 0, 0, width, height);
        // Four is the number of block requests this first layout is expected to make. On a
        // different count the wait runs out its 20 seconds without failing, and the assertions
        // then see whatever loaded.
        waitForBlocks(4);
    }

    @After
    public void tearDown() {
        // Each test makes a new service in setUp, so the old one is destroyed here.
        mService.destroy();
    }

    /** Waits until the given number of blocks is loaded and their results are on the main thread. */
    private void waitForBlocks(int count) throws InterruptedException {
        // The wait has a 20 second ceiling, and a timeout raises no failure here.
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            // The check synchronizes on the roster object itself, so its size and values are read
            // together.
            synchronized (mManager.roster) {
                // The loop is done when there are exactly count entries and none is still FALSE,
                // meaning every requested block has finished.
                if (mManager.roster.size() == count && !mManager.roster.containsValue(Boolean.FALSE)) {
                    break;
                }
            }
            Thread.sleep(50);
        }
        // The short pause and the main looper idle let results posted to the main thread land in
        // the rows before the assertions read them.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each cell is cast to EPGCell, so a cell of any other type throws ClassCastException.
     */
    private List<EPGCell> cells(int row) {
        List<EPGCell> cells = new ArrayList<>();
        for (EPGView.Cell cell : mManager.rows.get(row).getCells()) {
            cells.add((EPGCell) cell);
        }
        return cells;
    }

    @Test
    public void requestsGroupTheRowsOfOneChannelBlock() {
        // The root block and the one below it: rows 0 to 3, each with its two programmes.
        for (int row = 0; row < 4; row++) {
            assertEquals("row " + row, 2, cells(row).size());
        }
        // These rows exist but lie in no loaded block, so they must stay empty.
        for (int row = 4; row < mManager.rows.size(); row++) {
            assertEquals("row " + row, 0, cells(row).size());
        }
    }
}
