/*
 * Holds the parsed array of home-screen Dl entries and renders it as JSON-like text, with each
 * entry's own toString output joined by commas inside brackets.
 */
package com.garlavo.android.pivottv.bean.home;

import com.garlavo.common.parser.CommonParser;

import java.io.Serializable;

public class Home implements CommonParser.IJSONObject, Serializable {
    private static final long serialVersionUID = 2252130142007147036L;
    private Dl[] dl;

    public void setDl(Dl[] dl) {
        this.dl = dl;
    }

    public Dl[] getDl() {
        return dl;
    }

    public String toString() {
        String out = "{";
        out += "\"dl\" : " + arrToString(dl);
        out += "}";
        return out;
    }

    private String arrToString(Object[] object) {
        String result = "";
        result += "[";
        // The array must be non-null because its length is read first; two entries A and B give
        // [A,B], and an empty array gives [].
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

}
