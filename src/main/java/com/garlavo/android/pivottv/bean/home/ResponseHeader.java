/*
 * Holds a search response header, filled by field name except for qTime, and prints it as
 * JSON-like text for logging.
 */
package com.garlavo.android.pivottv.bean.home;

import com.garlavo.common.parser.reflect.AutoFill;

import java.io.Serializable;

/**
 * Header of a Solr response: the status, the query time and the query parameters echoed back.
 */
public class ResponseHeader implements Serializable {

    private static final long serialVersionUID = 2871056930284417362L;
    private Integer status;
    /**
     * The response key QTime does not match the field name, so the annotation names the key to
     * fill from.
     */
    @AutoFill(key = "QTime")
    private Integer qTime;
    private Params params;

    public String toString() {
        String out = "{";
        out += "\"status\" : " + status + ",";
        out += "\"QTime\" : " + qTime + ",";
        out += "\"params\" : " + params;
        out += "}";
        return out;
    }

}
