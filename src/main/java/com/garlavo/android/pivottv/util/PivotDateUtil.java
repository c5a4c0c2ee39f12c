/*
 * Builds the DateFormat objects the EPG code uses, in three zones: UTC for stored programme times,
 * the "timezone" config value for display and end-time arithmetic, and the JVM default zone with
 * US locale through getLocalDateFormat. The config zone, the shared UTC formatter and the EPG
 * formatter are created on first use and reused by later callers. The other methods convert
 * between these forms: end times, ids from start instants, share strings and day offsets.
 */
package com.garlavo.android.pivottv.util;

import com.garlavo.common.util.DateUtil;
import com.garlavo.framework.application.config.ConfigManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class PivotDateUtil {

    /** yyyy-MM-dd'T'HH:mm:ss.SSS */
    private static final String S_FULL_FORMAT_STRING = "yyyy-MM-dd'T'HH:mm:ss.SSS";

    private static final String S_UTC_FORMAT_STRING = "yyyy-MM-dd'T'HH:mm:ss.SSS";

    /** Use in share, example 2012-02-07  11:00:00 */
    private static final String S_SHARE_TIME_FORMAT = "yyyy-MM-dd  HH:mm:ss";

    /** EPG时间格式，标准：yyyyMMdd */
    private static final String S_EPG_TIME_FORMAT = "yyyyMMdd";

    private static String sTimeZone;

    private static DateFormat sDateFormatterUTC;

    private static DateFormat sEpgFormat;

    public static String getTimeZone() {
        if (sTimeZone == null) {
            // Read from config on first use; a null result is read again on each later call.
            sTimeZone = ConfigManager.getValue("timezone");
        }
        return sTimeZone;
    }

    public static String parseToTimeZone(Date date) {
        // A null date gives an empty string; otherwise the full pattern is formatted in the
        // configured zone.
        return date==null?"":getDateFormat(S_FULL_FORMAT_STRING).format(date);
    }

    /**
     * Shifts by whole 24-hour blocks, so add 1 adds 86,400,000 ms and add -1 subtracts it; null
     * input gives null.
     */
    public static Date getEpgOtherDate(Date otherDayUTC , int add) {
        Date date = null;
        try {
            if (otherDayUTC != null) {
                long dateTime = otherDayUTC.getTime();
                dateTime += add * 24 * 60 * 60 * 1000L;
                date = new Date(dateTime);
            }
        } catch (Exception e) {
            date = null;
        }
        return date;
    }

    /**
     * No zone is set, so the JVM default zone applies; each call returns a new instance.
     */
    public static DateFormat getLocalDateFormat(String foramt){
        return new SimpleDateFormat(foramt, Locale.US);
    }
    
    /**
     * 获取特定的时间
     * 
     * @param utcFullDate ：utc格式的完整时间
     * @return Date 格式的时间
     */

    public static Date getHaveDate(String utcFullDate) {
        Date date = null;
        // Keeps only the date part before "T" and returns noon UTC of that day; input with no "T"
        // or with an unparseable date gives null, and the input must be non-null.
        String[] arr = utcFullDate.split("T");
        if (arr != null && arr.length >= 2) {
            // 获得十二点的时间
            String dateStr = arr[0] + "T12:00:00.000";
            try {
                date = getDateFormatUTC().parse(dateStr);
            } catch (Exception e) {
            }
        }
        return date;
    }

    public static DateFormat getEpgFormat() {
        if (sEpgFormat == null) {
            sEpgFormat = getDateFormat(S_EPG_TIME_FORMAT);
        }
        return sEpgFormat;
    }

    /**
     * 共享的UTC DateFormat，非线程安全
     */
    public static DateFormat getDateFormatUTC() {
        if (sDateFormatterUTC == null) {
            sDateFormatterUTC = DateUtil.createDateFormater(S_UTC_FORMAT_STRING, "UTC");
        }
        return sDateFormatterUTC;
    }

    /**
     * 按给定格式新建一个UTC的DateFormat
     */
    public static DateFormat getDateFormatUTC(String format) {
        return DateUtil.createDateFormater(format, "UTC");
    }

    /**
     * Returns a new formatter in the configured zone on each call.
     */
    public static DateFormat getDateFormat(String dataFormatStr) {
        return DateUtil.createDateFormater(dataFormatStr, getTimeZone());
    }

    /*
     * eg.2012-02-07  11:00:00
     */
    public static String getEstTimeForShare(String utcTime) {
        // Converts a UTC string to the configured zone in the two-space share pattern; null or
        // unparseable input gives null.
        if (utcTime != null) {
            try {
                return getDateFormat(S_SHARE_TIME_FORMAT).format(getDateFormatUTC().parse(utcTime));
            } catch (Exception e) {
            }
        }
        return null;
    }

    public static String getEpgEndTime(String startTime, int durationMin) {
        try {
            if (startTime != null) {
                // Parses and formats with the same configured-zone pattern, so the result keeps
                // the start's form; for example, a start at T23:30:00.000 plus 90 minutes gives
                // T01:00:00.000 of the next day. A null start or a parse error returns null.
                Date date = getDateFormat(S_FULL_FORMAT_STRING).parse(startTime);
                long dateTime = date.getTime();
                dateTime = dateTime + durationMin * 60 * 1000;
                return getDateFormat(S_FULL_FORMAT_STRING).format(new Date(dateTime));
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    public static Date getCurrentEstTime() {
        SimpleDateFormat formater = new SimpleDateFormat(S_FULL_FORMAT_STRING, Locale.US);
        formater.setTimeZone(TimeZone.getTimeZone(getTimeZone()));
        Date date=null;
        try {
             // Formats now in the configured zone and parses it back with the same formatter,
             // which yields the current instant, or null if the parse fails.
             date = formater.parse(formater.format(new Date()));
        } catch (Exception e) {
        }
        return date;
    }

    /**
     * 根据一个UTC时间，获取到本地时间的时间戳
     * 
     * @param utcDateStr
     *            UTC 时间
     * @return 本地时间的时间戳
     */
    public static long getEpgLocalTime(String utcDateStr) {
        // Returns the epoch millis of the UTC string with no zone shift; null or unparseable input
        // gives 0.
        DateFormat utcFormat = PivotDateUtil.getDateFormatUTC();
        try {
            Date displayDate = utcFormat.parse(utcDateStr);
            return displayDate.getTime();
        } catch (Exception e) {
        }
        return 0L;
    }

    /** 根据开始时间获取一个节目id */
    public static String getEpgId(String epgStartTimeUTC) {
        // The id is the start's epoch millis as decimal text; unparseable input falls back to the
        // string's hash code, so the same text always gets the same id; null gives "".
        if (epgStartTimeUTC == null) {
            return "";
        } else {
            DateFormat format = getDateFormatUTC();
            try {
                return String.valueOf(format.parse(epgStartTimeUTC).getTime());
            } catch (Exception e) {
                return String.valueOf(epgStartTimeUTC.hashCode());
            }
        }
    }
}
