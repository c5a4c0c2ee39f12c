/*
 * Pairs a ResponseHeader with a Response body for on-demand home programs, holding each exactly as
 * it was set. toString renders them as JSON-like text by nesting each part's own toString output.
 */
package com.garlavo.android.pivottv.bean.home;

import com.garlavo.common.parser.CommonParser;

import java.io.Serializable;

/**
 * 
 * Home Programs On Demand
 */
public class HomeOnDemand implements CommonParser.IJSONObject, Serializable {

    private static final long serialVersionUID = -8323420024241007462L;

    private ResponseHeader responseHeader;
    private Response response;

    public void setResponseHeader(ResponseHeader responseHeader) {
        this.responseHeader = responseHeader;
    }

    public ResponseHeader getResponseHeader() {
        return responseHeader;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    public Response getResponse() {
        return response;
    }

    public String toString() {
        String out = "{";
        // Neither part is quoted, so each appears as its own toString output, or as bare null when
        // unset.
        out += "\"responseHeader\" : " + arrToString(responseHeader) + ",";
        out += "\"response\" : " + arrToString(response);
        out += "}";
        return out;
    }

    private String arrToString(Object object) {
        String result = "";
        result += object;
        return result;
    }

}
