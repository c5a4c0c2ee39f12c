/*
 * Carries four string fields, fl, q, wt and rows, with plain setters and getters and a JSON-like
 * toString.
 */
package com.garlavo.android.pivottv.bean.home;

import java.io.Serializable;

public class Params implements Serializable {

    private static final long serialVersionUID = -6890663331229259577L;
    private String fl;
    private String q;
    private String wt;
    private String rows;

    public void setFl(String fl) {
        this.fl = fl;
    }

    public String getFl() {
        return fl;
    }


    public void setQ(String q) {
        this.q = q;
    }

    public String getQ() {
        return q;
    }


    public void setWt(String wt) {
        this.wt = wt;
    }

    public String getWt() {
        return wt;
    }


    /**
     * rows is held as text rather than a number, so whatever string is set is returned and printed
     * unchanged.
     */
    public void setRows(String rows) {
        this.rows = rows;
    }

    public String getRows() {
        return rows;
    }

    public String toString() {
        String out = "{";
        // Every field is wrapped in quotes, so an unset field prints as "null" in quotes rather
        // than bare null.
        out += "\"fl\" : \"" + fl + "\",";
        out += "\"q\" : \"" + q + "\",";
        out += "\"wt\" : \"" + wt + "\",";
        out += "\"rows\" : \"" + rows + "\"";
        out += "}";
        return out;
    }

}
