/*
 * Downloads an EPG schedule shaped as nested JSON arrays, rewrites it into an object form that
 * CommonParser can map onto Schedule, and turns its days into a flat EPGs.EPG array. convertToEPG
 * feeds convertToChannels. The entries are expected in time order, because a new Channel tab
 * starts only where the date key changes from the previous entry. An entry that runs past local
 * midnight gets a second entry beginning at that midnight, so each day tab can show it. Date keys
 * and weekday labels use the JVM default time zone, while stored start and end strings are read
 * through PivotDateUtil's shared UTC formatter.
 */
package com.garlavo.android.pivottv.util;

import com.garlavo.android.pivottv.bean.epg.Day;
import com.garlavo.android.pivottv.bean.epg.EpgChannel;
import com.garlavo.android.pivottv.bean.epg.Item;
import com.garlavo.android.pivottv.bean.epg.Schedule;
import com.garlavo.android.pivottv.ui.epg.bean.Channel;
import com.garlavo.android.pivottv.ui.epg.bean.EPGs;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.parser.CommonParser;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ParserUtil {

    /**
     * Short weekday pattern "EEE" in US locale, built on first use and then reused; it gives
     * labels such as "Mon".
     */
    private static DateFormat sEpgWeekLocalFormat;

    /**
     * Cached "yyyy-MM-dd" default-zone format; its output is the date key used as the channel id,
     * for grouping, and for the "Today" check.
     */
    private static DateFormat sDateFormat;

    public static DateFormat getEpgWeekLocalFormat() {
        if (sEpgWeekLocalFormat == null) {
            sEpgWeekLocalFormat = PivotDateUtil.getLocalDateFormat("EEE");
        }
        return sEpgWeekLocalFormat;
    }

    /**
     * Returns null on a null body or on any exception, including network, substring and parse
     * errors.
     */
    public static Schedule parserEpg(String url) {
        try {
            String dataStr = HttpDataService.getRemoteData(url, false);
            if (dataStr == null) {
                return null;
            }
            String str = dataStr.trim();
            // Drops the outermost bracket pair so that the outer array's elements become the days;
            // a body shorter than two characters throws here and the method returns null.
            str = str.substring(1, str.length() - 1);
            String newJsonStr = "";
            // Every "[" and "]" outside string values is rewritten. Each remaining array
            // becomes an object {"items":[...]}, and the whole is wrapped as {"days":[...]}, so
            // "[[a],[b]]" becomes {"days":[{"items":[a]},{"items":[b]}]}.
            newJsonStr = wrapArrays(str);
            newJsonStr = "{\"days\":[" + newJsonStr + "]}";
            Schedule s = CommonParser.parseFromString(newJsonStr, new Schedule());
            if (s == null) {
                return null;
            }
            return s;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Copies the text one char at a time and replaces brackets only outside string literals, so a
     * title such as "Top [10]" stays intact.
     */
    private static String wrapArrays(String str) {
        StringBuilder sb = new StringBuilder();
        boolean inString = false;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (inString) {
                // Inside a string, a backslash is copied together with the next char, so an
                // escaped quote never ends the string; a lone backslash at the very end is copied
                // as is.
                if (c == '\\' && i + 1 < str.length()) {
                    sb.append(c).append(str.charAt(++i));
                    continue;
                }
                if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '[') {
                sb.append("{\"items\":[");
                continue;
            } else if (c == ']') {
                sb.append("]}");
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Null input gives null; days whose items are null are skipped, and so are null items.
     */
    public static EPGs.EPG[] convertToEPG(Day[] days) {
        if (days == null) {
            return null;
        }
        List<EPGs.EPG> epgs = new ArrayList<EPGs.EPG>();

        for (int i = 0; i < days.length; i++) {
            Item[] items = days[i].getItems();
            if (items == null) {
                continue;
            }
            EPGs.EPG epg;
            // New default-zone formats are made for each day and passed to isNeedCut and
            // getEndItem.
            DateFormat formater = PivotDateUtil.getLocalDateFormat("yyyy-MM-dd");
            DateFormat formaterAddTime = PivotDateUtil.getLocalDateFormat("HH:mm");
            DateFormat formater1 = PivotDateUtil.getLocalDateFormat("yyyy-MM-dd");
            for (int j = 0; j < items.length; j++) {
                Item it = items[j];
                if (it == null) {
                    continue;
                }
                epg = convertFromItem(days[i], it);
                epgs.add(convertFromItem(days[i], it));
                // Example: a show starting at 23:00 with a 120-minute duration adds a second entry
                // that starts at 00:00 of the next local day, with the same end time and title.
                if (isNeedCut(formater, formaterAddTime, epg)) {
                    epgs.add(getEndItem(formater1, epg));
                }
            }
        }
        EPGs.EPG[] result = new EPGs.EPG[epgs.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = epgs.get(i);
        }

        return result;
    }

    /**
     * Takes the local date of the end time, builds 00:00:00.000 of that date in the default zone
     * and turns it back into a UTC string; the new entry uses that midnight as its start and for
     * its id. Any parse error returns null.
     */
    private static EPGs.EPG getEndItem(DateFormat formater, EPGs.EPG epg) {
        try {
            String date = formater.format(PivotDateUtil.getDateFormatUTC().parse(epg.getEndTime()));
            String startTime = date + "T00:00:00.000";
            startTime = PivotDateUtil.getDateFormatUTC().format(PivotDateUtil.getLocalDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").parse(startTime));
            return new EPGs.EPG(date, PivotDateUtil.getEpgId(startTime), epg.getEndTime(), startTime, epg.getName_EN_US());
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * 是否需要切割
     */
    private static boolean isNeedCut(DateFormat formatter, DateFormat formatterAddTime, EPGs.EPG epg) {
        // True only when the start and end fall on different local dates and the end is not
        // exactly 00:00, because an end at midnight leaves nothing on the next day; a null epg or
        // unparseable times give false.
        if (epg != null) {
            try {
                String start = formatter.format(PivotDateUtil.getDateFormatUTC().parse(epg.getStartTime()));
                String end = formatter.format(PivotDateUtil.getDateFormatUTC().parse(epg.getEndTime()));
                String endTime = formatterAddTime.format(PivotDateUtil.getDateFormatUTC().parse(epg.getEndTime()));
                return !(start.equalsIgnoreCase(end) || endTime.equalsIgnoreCase("00:00"));
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * The channel id is the start's local date key, the program id is the start's epoch millis,
     * and the end time is the start plus the item duration in minutes; a null item gives null.
     */
    public static EPGs.EPG convertFromItem(Day day, Item item) {
        if (item == null) {
            return null;
        }
        EPGs.EPG epg = new EPGs.EPG();
        String channelId = getChannelId(item);
        epg.setChannelId(channelId);
        String epgId = PivotDateUtil.getEpgId(item.getStartUtc());
        epg.setProgramId(epgId);
        epg.setStartTime(item.getStartUtc());
        String endTime = PivotDateUtil.getEpgEndTime(epg.getStartTime(), item.getDuration());
        epg.setEndTime(endTime);
        epg.setName_EN_US(item.getTitle());
        return epg;
    }

    /**
     * Returns an empty string when the start is unparseable, so all such entries share one empty
     * key.
     */
    private static String getChannelId(Item item) {
        try {
            Date date = PivotDateUtil.getDateFormatUTC().parse(item.getStartUtc());
            return getDateFormat().format(date);
        } catch (Exception e) {
            return "";
        }
    }

    private static DateFormat getDateFormat() {
        if (sDateFormat == null) {
            sDateFormat = PivotDateUtil.getLocalDateFormat("yyyy-MM-dd");
        }
        return sDateFormat;
    }

    /**
     * Produces one Channel per run of consecutive entries with the same date key, so keys Mon,
     * Mon, Tue give two channels; a key that comes back after a different one starts another
     * channel.
     */
    public static Channel[] convertToChannels(EPGs.EPG[] epgs) {
        List<Channel> channels = new ArrayList<Channel>();
        for (int i = 0; i < epgs.length; i++) {
            // 存放一个channel
            if (i == 0 || isDifferentDay(epgs[i], epgs[i - 1])) {
                channels.add(createChannel(epgs[i]));
            }
        }
        return channels.toArray(new Channel[channels.size()]);
    }

    /**
     * A null previous entry counts as a new day; a null current entry or a null current channel id
     * counts as the same day; keys are compared ignoring case.
     */
    public static boolean isDifferentDay(EPGs.EPG currentItem, EPGs.EPG previousItem) {
        if (previousItem == null) {
            return true;
        }
        if (currentItem == null || previousItem == null) {
            return false;
        }

        return currentItem.getChannelId() != null && !currentItem.getChannelId().equalsIgnoreCase(previousItem.getChannelId());
    }

    /**
     * The label is "Today" when the start falls on the current local date, otherwise the weekday;
     * the id is the date key. A parse failure gives null.
     */
    private static Channel createChannel(EPGs.EPG epg) {
        if (epg == null) {
            return null;
        }
        try {
            Date date = PivotDateUtil.getDateFormatUTC().parse(epg.getStartTime());
            String day = isToday(date) ? "Today" : getEpgWeekLocalFormat().format(date);
            String id = getDateFormat().format(date);
            return new EpgChannel(id, day);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Compares the date keys of now and of the given date, so "today" follows the device's default
     * zone.
     */
    public static boolean isToday(Date date) {
        if (date == null) {
            return false;
        }
        String currentDate = getDateFormat().format(new Date());
        String dateStr = getDateFormat().format(date);
        return currentDate.equals(dateStr);
    }

}
