/*
 * Holds parsed XML take-action data as an array of Event entries plus an array of TimeSection
 * values, each set and read independently. Event keeps its start and duration as raw text and
 * drops any fractional part when they are read. toString covers only the event array.
 */
package com.garlavo.android.pivottv.bean.takeaction;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.util.StringUtil;

import java.io.Serializable;

public class Events implements CommonParser.IXMLObject, Serializable {

    private static final long serialVersionUID = -3673158986662867137L;
    private Event[] event;
    private TimeSection[] timeSections;

    /**
     * @return the timeSections
     */
    public TimeSection[] getTimeSections() {
        return timeSections;
    }

    /**
     * @param timeSections the timeSections to set
     */
    public void setTimeSections(TimeSection[] timeSections) {
        this.timeSections = timeSections;
    }

    public void setEvent(Event[] event) {
        this.event = event;
    }

    public Event[] getEvent() {
        return event;
    }


    public String toString() {
        String out = "{";
        out += "\"event\" : " + arrToString(event);
        out += "}";
        return out;
    }

    private String arrToString(Object[] object) {
        String result = "";
        result += "[";
        // The array must be non-null because its length is read first; two events give
        // [{...},{...}] with no trailing comma.
        int arrLen = object.length;
        for (int i = 0; i < arrLen; i++) {
            result += object[i];
            if (i != arrLen - 1) {
                result += ",";
            }
        }
        result += "]";
        return result;
    }


    /**
     * takeaction event
     */
    public static class Event implements Serializable {

        private static final long serialVersionUID = -540114444824072408L;
        // Short field names match the parsed XML attributes (start, duration)
        private String s;
        private String d;
        private String url;

        public void setStart(String start) {
            this.s = start;
        }

        // Drops the fractional part, if any
        public String getStart() {
            // Values that StringUtil.isBlankSpace accepts are returned as they are, and the split
            // is skipped.
            if (StringUtil.isBlankSpace(s)) {
                return s;
            } else {
                // The dot is escaped because split takes a regex. "90.5" splits into "90" and "5",
                // so "90" is returned, "1.2.3" gives "1", and "90" has a single part and is
                // returned whole.
                return s.split("\\.").length >= 2 ? s.split("\\.")[0] : s;
            }
        }


        public void setDuration(String duration) {
            this.d = duration;
        }

        // Drops the fractional part, if any
        public String getDuration() {
            if (StringUtil.isBlankSpace(d)) {
                return d;
            } else {
                // This uses the same trimming as getStart, so a duration of "30.0" reads back as
                // "30".
                return d.split("\\.").length >= 2 ? d.split("\\.")[0] : d;
            }
        }


        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }


        public String toString() {
            String out = "{";
            // The stored s and d are printed directly, so fractional parts still appear here even
            // though the getters drop them.
            out += "\"s\" : \"" + this.s + "\",";
            out += "\"d\" : \"" + this.d + "\",";
            out += "\"url\" : \"" + url + "\"";
            out += "}";
            return out;
        }

    }
}
