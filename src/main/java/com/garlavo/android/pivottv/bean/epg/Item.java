/*
 * Holds one EPG entry from parsed data and exposes its short-named fields through descriptive
 * getters. Equality and hashing use only the title, and toString renders all six fields as
 * JSON-like text.
 */
package com.garlavo.android.pivottv.bean.epg;

import java.io.Serializable;

public class Item implements Serializable {

    private static final long serialVersionUID = 4867691905681693353L;
    // Short field names match the keys of the parsed EPG data
    private Integer d;
    private String ed;
    private String t;
    private String e;
    private String su;
    private String se;

    /**
     * @return the duration
     */
    public Integer getDuration() {
        return d;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return t;
    }

    /**
     * @return the e
     */
    public String getE() {
        return e;
    }

    public String getStartUtc() {
        return su;
    }

    public String getStartEst() {
        return se;
    }

    public String getDescription() {
        return ed;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object object) {
        // Two items are equal when this item's title is non-null and equals the other item's
        // title; duration, times, description and e play no part.
        return object != null && object instanceof Item && getTitle() != null && getTitle().equals(
                ((Item) object).getTitle());
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Hashing the title gives items that are equal by title the same hash; with a null title
        // it falls back to Object's identity hash.
        return getTitle() == null ? super.hashCode() : getTitle().hashCode();
    }

    @Override
    public String toString() {
        String out = "{";
        // Duration is written unquoted and the strings are quoted, so a null duration prints bare
        // null and a null string prints "null" in quotes.
        out += "\"duration\" : " + arrToString(d) + ",";
        out += "\"title\" : \"" + t + "\",";
        out += "\"e\" : \"" + e + "\",";
        out += "\"startUtc\" : \"" + su + "\",";
        out += "\"startEst\" : \"" + se + "\",";
        out += "\"description\" : \"" + ed + "\"";
        out += "}";
        return out;
    }

    private String arrToString(Object object) {
        String result = "";
        result += object;
        return result;
    }

}
