/*
 * Holds the two string maps an account server answer is parsed into. The setters replace a map
 * whole, so a caller still holding the old map no longer sees this object's values.
 */
package com.garlavo.android.pivottv.nlaccount.common.bean;

import java.util.HashMap;

/**
 * A parsed account server answer: the top-level elements in the response map and the children of
 * &lt;data&gt; in the data map. Both start empty, so an answer without &lt;data&gt; reads as no values.
 */
public class AccountResponse {

    private HashMap<String, String> responseMap = new HashMap<String, String>();

    /**
     * Setting null here makes getDataMap return null, unlike the empty default.
     */
    private HashMap<String, String> dataMap = new HashMap<String, String>();

    public HashMap<String, String> getResponseMap() {
        return responseMap;
    }

    public void setResponseMap(HashMap<String, String> responseMap) {
        this.responseMap = responseMap;
    }

    public HashMap<String, String> getDataMap() {
        return dataMap;
    }

    public void setDataMap(HashMap<String, String> dataMap) {
        this.dataMap = dataMap;
    }
}
