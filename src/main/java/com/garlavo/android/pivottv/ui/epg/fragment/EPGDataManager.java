/*
 * Holds the channel rows and program cells of an EPG grid over a window of days starting at
 * today's midnight, and maps program times to pixel positions. The constructor builds one row per
 * channel, keyed by channel id in mapping, and needs EPGConfiguration to be initialized. locate
 * turns a cell's start and end times into left and right pixels using the configured half-hour
 * width, and reset relocates every cell while holding each row's lock. The feed and image URI
 * builders fill reused parameter maps for ConfigManager.
 */
package com.garlavo.android.pivottv.ui.epg.fragment;

import com.garlavo.android.pivottv.ui.epg.bean.Channel;
import com.garlavo.android.pivottv.ui.epg.widget.EPGView;
import com.garlavo.android.pivottv.util.PivotDateUtil;
import com.garlavo.common.util.DateUtil;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.locks.ReentrantLock;

public final class EPGDataManager {

    /**
     * A float, so the offset divisions below are done in floating point and then truncated by the
     * int cast.
     */
    private static final float HALF_HOUR = 30 * 60 * 1000; // ms

    final HashMap<String, EPGRow> mapping;
    public final ArrayList<EPGView.Row> rows;
    public final Channel[] channels;
    public final Calendar calendar;
    public final int days;
    private final Object mLock;
    private final EPGConfiguration mConfiguration;
    private HashMap<String, String> mFeedParams, mImageParams;
    private Long mTimeStandard;

    private volatile long mStartTime, mEndTime;

    final HashMap<String, Boolean> roster;

    /**
     * Order matters: calendar must exist before setTime, and channels must be set before
     * generateRows, which reads them.
     */
    public EPGDataManager(Channel[] channels, int days) {
        this.days = days;
        calendar = generateCalendar();
        this.channels = channels;
        HashMap<String, EPGRow> mapping = new HashMap<>();
        rows = generateRows(mapping);
        this.mapping = mapping;
        roster = new HashMap<>();
        mLock = new Object();
        mConfiguration = EPGConfiguration.getInstance();
        setTime(calendar.getTimeInMillis());
    }

    /**
     * The lock guards the shared mFeedParams map, which is reused and has cid, start and end
     * overwritten on every call.
     */
    public String getFeedUri(String ids, String start, String end) {
        synchronized (mLock) {
            HashMap<String, String> params = mFeedParams;
            if (params == null) {
                params = new HashMap<>();
                mFeedParams = params;
                String paramValue = ConfigManager.getValue("epgTimeFeedUrl", true);
                params.put("epgTimeFeedUrl", paramValue);
            }

            params.put("cid", ids);
            params.put("start", start);
            params.put("end", end);
            return ConfigManager.getValue("epgTimeFeedUrl", params);
        }
    }

    /**
     * Reuses mImageParams the same way getFeedUri reuses its map, setting id to the index on each
     * call; this method takes no lock.
     */
    public String getImageUri(int index) {
        HashMap<String, String> params = mImageParams;
        if (params == null) {
            params = new HashMap<>();
            mImageParams = params;
            String paramValue = ConfigManager.getValue("channelImageUrl", true);
            params.put("channelImageUrl", paramValue);
        }
        params.put("id", String.valueOf(index));
        return ConfigManager.getValue("channelImageUrl", params);
    }

    long getStartTime() {
        return mStartTime;
    }

    long getEndTime() {
        return mEndTime;
    }

    /**
     * 设定时段，自动计算结束时间
     *
     * @param startTime       startTime from
     */
    void setTime(long startTime) {
        // The end is taken as startTime plus days, and the calendar is left at startTime. In the
        // constructor startTime is today's midnight, so the window covers days whole days.
        calendar.setTimeInMillis(startTime);
        calendar.add(Calendar.DATE, days);
        long endTime = calendar.getTimeInMillis();
        calendar.setTimeInMillis(startTime);
        mStartTime = startTime;
        mEndTime = endTime;
    }

    /**
     * Each row's lock is held while its cells are repositioned, and the finally block releases it
     * even if locate throws.
     */
    void reset() {
        long time = mStartTime;
        // 排列所有 Cell
        for (EPGView.Row item : rows) {
            EPGRow row = (EPGRow) item;
            row.lock.lock();
            try {
                for (EPGView.Cell cellItem : row.cells) {
                    EPGCell cell = (EPGCell) cellItem;
                    locate(cell, time);
                }
            } finally {
                row.lock.unlock();
            }
        }
    }

    /**
     * 计算 cell 坐标
     *
     * @param cell cell
     */
    void locate(EPGCell cell, long time) {
        // Left comes from the start's time of day, and right adds the width of the duration. With
        // barWidth_HalfHour 130, a program from 01:30 to 02:15 gets left 3 * 130 = 390 and right
        // 390 + 195 = 585.
        cell.left = computeOffsetStart(cell.startTime);
        cell.right = cell.left + computeOffsetEndDifferenceValue(cell.endTime - cell.startTime);
    }

    /**
     * 获取时间偏移量。简单的按比例例计算，没有做合法检查
     *
     * @param time time to offset
     * @return offset
     */
    private int computeOffsetStart(long time) {
        // Only the time of day counts: getTime and getTimeStandard both parse an HH:mm:ss string
        // with PivotDateUtil's format, so their difference is milliseconds since midnight and the
        // calendar date of time does not move the cell.
        return (int) (mConfiguration.barWidth_HalfHour * (getTime(time) - getTimeStandard()) / HALF_HOUR);
    }

    /**
     * 获取时间偏移量。简单的按比例例计算，没有做合法检查
     *
     * @param span time span
     * @return offset
     */
    private int computeOffsetEndDifferenceValue(long span) {
        return (int) (mConfiguration.barWidth_HalfHour * span / HALF_HOUR);
    }

    private long getTimeStandard() {
        // Parsed once and cached; if parsing fails, the standard falls back to 0 and stays there.
        if(mTimeStandard == null) {
            try {
                Date date = PivotDateUtil.getLocalDateFormat("HH:mm:ss").parse("00:00:00");
                mTimeStandard = date.getTime();
            } catch (Exception ignored) {
                mTimeStandard = 0L;
            }
        }
        return mTimeStandard;
    }

    private long getTime(long time) {
        try {

            // Formatting and reparsing drops the date part; on any failure the original epoch time
            // is returned unchanged.
            Date date = PivotDateUtil.getLocalDateFormat("HH:mm:ss").parse(PivotDateUtil.getLocalDateFormat("HH:mm:ss").format(new Date(time)));
            time = date.getTime();
        } catch (Exception ignored) {
        }
        return time;
    }

    private ArrayList<EPGView.Row> generateRows(HashMap<String, EPGRow> mapping) {
        Comparator<EPGView.Cell> comparator = EPGView.CellComparator.getInstance();
        EPGConfiguration configuration = EPGConfiguration.getInstance();
        ArrayList<EPGView.Row> rows = new ArrayList<>(channels.length);
        for (int i = 0; i < channels.length; i++) {
            Channel channel = channels[i];
            EPGRow row = new EPGRow();
            row.index = i;
            row.height = configuration.indicatorHeight;
            row.channel = channel;
            row.lock = new ReentrantLock();
            // Cells stay sorted by CellComparator, and a cell the comparator ranks equal to an
            // existing one is not added.
            row.cells = new ConcurrentSkipListSet<>(comparator);
            // Two channels with the same id both get rows, but mapping keeps only the later one.
            mapping.put(channel.getId(), row);
            rows.add(row);
        }
        return rows;
    }

    /**
     * Calendar 需设置 Timezone
     *
     * @return Calendar
     */
    private static final Calendar generateCalendar() {
        Calendar calendar = Calendar.getInstance();
        TimeZone timeZone = DateUtil.getTimeZone();
        calendar.setTimeZone(timeZone);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // clear drops the hour, minute, second and millisecond, so the calendar lands on today's
        // midnight in the time zone from DateUtil.
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return calendar;
    }
}
