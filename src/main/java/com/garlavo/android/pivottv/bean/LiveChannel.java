/*
 * Models a live-channel feed as a tree. LiveChannel holds a version and one Channel, the Channel
 * holds a title, a description and an array of Item entries, and each Item can hold one Media
 * group. Fields whose @AutoFill key differs from the field name, such as media:category or the url
 * under enclosure, carry that key and, for some, a path. Every level has a toString that builds
 * JSON-like text by nesting its child's own toString, so printing the root prints the whole tree.
 */
package com.garlavo.android.pivottv.bean;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

import java.io.Serializable;

public class LiveChannel implements CommonParser.IXMLObject, Serializable {


    private static final long serialVersionUID = -445928366782665988L;
    private String version;
    /**
     * Single channel; the individual entries live one level down in Channel.item.
     */
    private Channel channel;

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public Channel getChannel() {
        return channel;
    }

    @Override
    public String toString() {
        String _version = "\"version\" : \"" + version + "\",";
        // channel is unquoted so Channel's braces nest inside, and a missing channel prints as
        // null.
        String _channel = "\"channel\" : " + arrToString(channel);
        return "{" + _version + _channel + "}";
    }

    /**
     * Concatenation gives the text null for null and obj.toString() otherwise, so this never
     * throws for an unset channel.
     */
    private String arrToString(Object obj) {

        String result = "";
        result += obj;
        return result;
    }

    public static class Channel implements Serializable {


        private static final long serialVersionUID = 5570473764341719317L;
        private String title;
        private String description;
        /**
         * Array of feed entries. It may be null, which toString prints as null.
         */
        private Item[] item;

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        public void setItem(Item[] item) {
            this.item = item;
        }

        public Item[] getItem() {
            return item;
        }

        @Override
        public String toString() {
            String _title = "\"title\" : \"" + title + "\",";
            String _description = "\"description\" : \"" + description + "\",";
            String _item = "\"Item\" : " + arrToString(item);
            return "{" + _title + _description + _item + "}";

        }

        /**
         * Comma-joined without a trailing comma, e.g. two items give "[x,y]". A null array
         * prints as null, so toString on a Channel without items still gives a text form.
         */
        private String arrToString(Object[] objs) {

            if (objs == null)
                return "null";
            String result = "";
            result += "[";
            int serial = 0;
            int size = objs.length;
            for (Object obj : objs) {

                result += obj;
                if (serial != size - 1)
                    result += ",";
                serial++;
            }
            return result + "]";
        }
    }

    public static class Item implements Serializable {


        private static final long serialVersionUID = 8965653526302786118L;
        private String guid;
        private String title;
        private String description;
        private String pubDate;
        /**
         * media:category and media:keywords are the AutoFill keys for these two plain strings.
         */
        @AutoFill(key = "media:category")
        private String category;
        @AutoFill(key = "media:keywords")
        private String keywords;
        /**
         * enclosureType and enclosureUrl share the path enclosure and differ only in key, type
         * versus url.
         */
        @AutoFill(key = "type", path = "enclosure")
        private String enclosureType;
        @AutoFill(key = "url", path = "enclosure")
        private String enclosureUrl;
        /**
         * Holds one Media object per item, not an array, tied to the key media:group.
         */
        @AutoFill(key = "media:group")
        private Media group;
        /**
         * Tied to the key nl:type, separate from both enclosureType and Media.type.
         */
        @AutoFill(key = "nl:type")
        private String type;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getPubDate() {
            return pubDate;
        }

        public void setPubDate(String pubDate) {
            this.pubDate = pubDate;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getKeywords() {
            return keywords;
        }

        public void setKeywords(String keywords) {
            this.keywords = keywords;
        }

        public void setGuid(String guid) {
            this.guid = guid;
        }

        public String getGuid() {
            return guid;
        }

        public void setEnclosureType(String enclosureType) {
            this.enclosureType = enclosureType;
        }

        public String getEnclosureType() {
            return enclosureType;
        }

        public void setEnclosureUrl(String enclosureUrl) {
            this.enclosureUrl = enclosureUrl;
        }

        public String getEnclosureUrl() {
            return enclosureUrl;
        }

        public void setGroup(Media group) {
            this.group = group;
        }

        public Media getGroup() {
            return group;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        @Override
        public String toString() {
            String _guid = "\"guid\" : \"" + guid + "\",";
            String _title = "\"title\" : \"" + title + "\",";
            String _description = "\"description\" : \"" + description + "\",";
            String _pubDate = "\"pubDate\" : \"" + pubDate + "\",";
            String _category = "\"category\" : \"" + category + "\",";
            String _keywords = "\"keywords\" : \"" + keywords + "\",";
            String _enclosureType = "\"enclosureType\" : \"" + enclosureType + "\",";
            String _enclosureUrl = "\"enclosureUrl\" : \"" + enclosureUrl + "\",";
            // group is unquoted so Media's braces nest inside, and a missing group prints as null.
            String _group = "\"group\" : " + arrToString(group) + ",";
            // type is the last entry, so it has no trailing comma before the closing brace.
            String _type = "\"type\" : \"" + type + "\"";
            return "{" + _guid + _title + _description + _pubDate + _category + _keywords + _enclosureType + _enclosureUrl + _group + _type + "}";

        }

        private String arrToString(Object obj) {

            String result = "";
            result += obj;
            return result;
        }
    }

    /**
     * Describes one media:content entry. All four fields share that path and differ only in their
     * AutoFill key.
     */
    public static class Media implements Serializable {

        private static final long serialVersionUID = -1239945722313402926L;
        @AutoFill(key = "medium", path = "media:content")
        private String medium;
        @AutoFill(key = "type", path = "media:content")
        private String type;
        @AutoFill(key = "bitrate", path = "media:content")
        private String bitrate;
        @AutoFill(key = "url", path = "media:content")
        private String url;

        public String getMedium() {
            return medium;
        }

        public void setMedium(String medium) {
            this.medium = medium;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getBitrate() {
            return bitrate;
        }

        public void setBitrate(String bitrate) {
            this.bitrate = bitrate;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            String _medium = "\"medium\" : \"" + medium + "\",";
            String _type = "\"type\" : \"" + type + "\",";
            String _bitrate = "\"bitrate\" : \"" + bitrate + "\",";
            String _url = "\"url\" : \"" + url + "\"";
            return "{" + _medium + _type + _bitrate + _url + "}";

        }
    }

}
