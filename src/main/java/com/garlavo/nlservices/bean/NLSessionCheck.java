package com.garlavo.nlservices.bean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Session check answer: the raw XML and the &lt;data&gt; values (isLoggedIn, currentDate, uid, ...).
 */
public class NLSessionCheck implements Serializable {
    private static final long serialVersionUID = 4870712735260815741L;

    private String rawData;

    private HashMap<String, String> dataMap = new HashMap<String, String>();

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public HashMap<String, String> getDataMap() {
        return dataMap;
    }

    /**
     * A null map (no &lt;data&gt; in the answer) keeps the empty one.
     */
    public void setDataMap(HashMap<String, String> dataMap) {
        if (dataMap == null) return;
        this.dataMap = dataMap;
    }

    public boolean isLoggedIn() {
        return Boolean.parseBoolean(dataMap.get("isLoggedIn"));
    }
}
