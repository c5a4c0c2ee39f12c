/*
 * Holds the result of an authentication call: the raw response, its key-value map, and typed
 * fields copied from that map. setDataMap is the one place that fills the typed fields, and
 * isSuccess reads the copied code.
 */
package com.garlavo.nlservices.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;

public class NLAuthentication implements Serializable {
    private static final long serialVersionUID = -1072115298490707251L;


    private String rawData;

    /**
     * Starts empty, and setDataMap refuses null, so getDataMap never returns null.
     */
    private HashMap<String, String> dataMap = new HashMap<String, String>();

    private String code;

    private String token;

    private String username;

    private String firstName;

    private boolean hasSubscription;

    private boolean hasFutureSubscription;

    private boolean isVIP;

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public HashMap<String, String> getDataMap() {
        return dataMap;
    }

    /**
     * A null map is ignored and every field keeps its value. Otherwise the map is stored as given
     * and the fields are copied once, so later edits to the map do not reach them; a missing key
     * gives null for strings and false for flags.
     */
    public void setDataMap(HashMap<String, String> dataMap) {
        if (dataMap == null) return;
        this.dataMap = dataMap;

        setCode(dataMap.get("code"));
        setToken(dataMap.get("token"));
        setUsername(dataMap.get("username"));
        setFirstName(dataMap.get("firstName"));
        // parseBoolean is true only for "true" in any case, so "TRUE" gives true while "1" or
        // "yes" gives false.
        setHasSubscription(Boolean.parseBoolean(dataMap.get("hasSubscription")));
        setHasFutureSubscription(Boolean.parseBoolean(dataMap.get("hasFutureSubscription")));
        setVIP(Boolean.parseBoolean(dataMap.get("isVIP")));
    }

    /**
     * A null-safe exact match: a null code or a differently cased one such as "LoginSuccess" gives
     * false.
     */
    public boolean isSuccess() {
        return TextUtils.equals(code, "loginsuccess");
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public boolean isHasSubscription() {
        return hasSubscription;
    }

    public void setHasSubscription(boolean hasSubscription) {
        this.hasSubscription = hasSubscription;
    }

    public boolean isHasFutureSubscription() {
        return hasFutureSubscription;
    }

    public void setHasFutureSubscription(boolean hasFutureSubscription) {
        this.hasFutureSubscription = hasFutureSubscription;
    }

    public boolean isVIP() {
        return isVIP;
    }

    public void setVIP(boolean isVIP) {
        this.isVIP = isVIP;
    }
}
