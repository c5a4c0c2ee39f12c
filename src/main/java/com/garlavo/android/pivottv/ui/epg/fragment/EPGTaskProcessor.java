/*
 * Runs as a worker loop that takes tasks from the shared queue until interrupted. For each task it
 * loads the block once, files its programmes into their rows and posts the block's pixel bounds
 * back through the task's handler. The manager's roster map records each block key as loading
 * (false) or loaded (true), and it is what keeps two workers from fetching the same block. Every
 * access to the roster is synchronized on the map itself. Each task is recycled in finally, so
 * process must not keep a reference to it after it returns.
 */
package com.garlavo.android.pivottv.ui.epg.fragment;

import android.graphics.Rect;

import com.garlavo.android.pivottv.ui.epg.bean.EPGs;
import com.garlavo.android.pivottv.util.PivotDateUtil;
import com.garlavo.common.parser.CommonParser;

import java.text.DateFormat;
import java.util.Date;

/**
 * Loads the blocks of the grid in the background: for each task it asks the epgTimeFeedUrl feed
 * for the block's rows (cid) and time window (start, end: UTC instants in the feed's own
 * yyyy-MM-dd'T'HH:mm:ss.SSS form), puts one cell per programme into its row and tells the callback
 * on the main thread. A block already loaded is not asked for again.
 */
final class EPGTaskProcessor implements Runnable {

    /**
     * One half-hour in milliseconds, 1,800,000; a block of three half-hours spans 5,400,000 ms.
     */
    private static final long HALF_HOUR = 30 * 60 * 1000L;

    private static final int HALF_HOURS_PER_DAY = 48;

    private static final String UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";

    /**
     * Told on the main thread when a block has new cells; bounds are in scroll pixels.
     */
    interface Callback {
        void onDataChanged(Rect bounds);
    }

    private final EPGTaskQueue mQueue;

    private final EPGDataManager mManager;

    // Made on the processor's own thread in run(): the UTC format is that thread's cached one.
    private DateFormat mUtcFormat;

    private DateFormat mDayFormat;

    private DateFormat mTimeFormat;

    EPGTaskProcessor(EPGTaskQueue queue, EPGDataManager manager) {
        mQueue = queue;
        mManager = manager;
    }

    @Override
    public void run() {
        // DateFormat is not thread-safe, so all three formats are built here on the worker thread
        // and used only by it. The local ones parse the task's yyyyMMdd day and print cell times
        // in the default zone.
        mUtcFormat = PivotDateUtil.getDateFormatUTC(UTC_FORMAT);
        mDayFormat = PivotDateUtil.getLocalDateFormat("yyyyMMdd");
        mTimeFormat = PivotDateUtil.getLocalDateFormat("hh:mm a");
        // An interrupt during processing is noticed only here or inside take, so a block already
        // being fetched still finishes.
        while (!Thread.currentThread().isInterrupted()) {
            EPGTask task;
            try {
                task = mQueue.take();
            } catch (InterruptedException e) {
                return;
            }
            try {
                process(task);
            } finally {
                // Recycled even when process returns early or throws, so the pool gets every task
                // back; the task must not be touched after this.
                task.recycle();
            }
        }
    }

    private void process(EPGTask task) {
        // The key is the day, the block index within the day and the exact row-id string, for
        // example <dayString>/2/5,7,9. The same rows listed in another order form a different key.
        String key = task.dayString + '/' + task.timeIndex + '/' + task.channelIds;
        synchronized (mManager.roster) {
            // Any entry, whether loading or loaded, means another worker owns the block, so this
            // task is dropped.
            if (mManager.roster.containsKey(key)) {
                return;
            }
            // false while loading, so no other processor loads the same block
            mManager.roster.put(key, Boolean.FALSE);
        }
        // first is the block's first half-hour of the day, and count is how many of its half-hours
        // fit before midnight. With maxTimeCount 6 and timeIndex 7, first is 42 and count is
        // min(6, 48-42)=6. With maxTimeCount 5 and timeIndex 9, first is 45 and count is 3.
        int first = task.timeIndex * task.maxTimeCount;
        int count = Math.min(task.maxTimeCount, HALF_HOURS_PER_DAY - first);
        EPGs data = null;
        try {
            // start is local midnight of the day plus first half-hours, and end adds count more;
            // formatted in UTC, they become the feed's window. For first 42 and count 6, the
            // window starts 21 hours after midnight and lasts 10,800,000 ms.
            long start = mDayFormat.parse(task.dayString).getTime() + first * HALF_HOUR;
            long end = start + count * HALF_HOUR;
            String url = mManager.getFeedUri(task.channelIds,
                    mUtcFormat.format(new Date(start)), mUtcFormat.format(new Date(end)));
            data = CommonParser.parse(url, new EPGs());
        } catch (Exception e) {
            data = null;
        }
        if (data == null) {
            // forget the block, so that it is asked for again when the view comes back to it
            synchronized (mManager.roster) {
                mManager.roster.remove(key);
            }
            return;
        }
        // A null list is an answer with no programmes, so the block is still marked loaded and a
        // redraw is posted.
        if (data.getEpgs() != null) {
            for (EPGs.EPG epg : data.getEpgs()) {
                addCell(epg);
            }
        }
        synchronized (mManager.roster) {
            // Marked loaded only after every cell is filed, so a true entry means the rows already
            // hold the block's cells.
            mManager.roster.put(key, Boolean.TRUE);
        }
        // The handler and callback are read here, before the finally in run recycles the task and
        // clears them.
        task.handler.notifyDataChanged(task.callback, computeBounds(task, first, count));
    }

    private void addCell(EPGs.EPG epg) {
        if (epg == null) {
            return;
        }
        // Programmes for channels with no row in the manager's mapping are skipped.
        EPGRow row = mManager.mapping.get(epg.getChannelId());
        if (row == null) {
            return;
        }
        EPGCell cell = new EPGCell();
        cell.epg = epg;
        try {
            // Both times are read in the feed's UTC form; a cell whose times do not parse is
            // dropped before it reaches the row.
            cell.startTime = mUtcFormat.parse(epg.getStartTime()).getTime();
            cell.endTime = mUtcFormat.parse(epg.getEndTime()).getTime();
        } catch (Exception e) {
            return;
        }
        // timeString is the start time shown in the device's zone with the hh:mm a pattern.
        cell.timeString = mTimeFormat.format(new Date(cell.startTime));
        // The manager's locate gets the grid start time and runs before the cell is added, so the
        // row never holds a cell that has not been through it.
        mManager.locate(cell, mManager.getStartTime());
        // The row's lock guards its cell list against other threads; unlock sits in finally so a
        // failing add cannot leave the lock held.
        row.lock.lock();
        try {
            row.cells.add(cell);
        } finally {
            row.lock.unlock();
        }
    }

    /**
     * The block's area in scroll pixels: its half-hours across, its rows down.
     */
    private Rect computeBounds(EPGTask task, int first, int count) {
        EPGConfiguration configuration = EPGConfiguration.getInstance();
        // minIndex and maxIndex bracket the row indexes of the block's known channels; when none
        // is known, the bounds fall back to row 0.
        int minIndex = Integer.MAX_VALUE;
        int maxIndex = -1;
        for (String id : task.channelIds.split(",")) {
            EPGRow row = mManager.mapping.get(id);
            if (row != null) {
                minIndex = Math.min(minIndex, row.index);
                maxIndex = Math.max(maxIndex, row.index);
            }
        }
        if (maxIndex < 0) {
            minIndex = maxIndex = 0;
        }
        // Horizontal position is whole days, then half-hours. For example, dayIndex 1 and first
        // 42, with barWidth_Day 4800 and barWidth_HalfHour 100, give left 4800+4200=9000, and
        // count 6 gives right 9600.
        int left = task.dayIndex * configuration.barWidth_Day + first * configuration.barWidth_HalfHour;
        int right = left + count * configuration.barWidth_HalfHour;
        // Rows stack below one divider. Rows 3 to 5, with divider 2 and full height 60, span 182
        // to 362.
        int top = configuration.dividerHeight + minIndex * configuration.indicatorFullHeight;
        int bottom = configuration.dividerHeight + (maxIndex + 1) * configuration.indicatorFullHeight;
        return new Rect(left, top, right, bottom);
    }
}
