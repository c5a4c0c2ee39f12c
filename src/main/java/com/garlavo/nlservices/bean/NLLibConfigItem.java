/*
 * Holds the library config: the raw response, its key-value map, and the server bases, flags and
 * poll interval copied from that map when setConfigMap runs.
 */
package com.garlavo.nlservices.bean;

import java.io.Serializable;
import java.util.HashMap;

public class NLLibConfigItem implements Serializable {
    private static final long serialVersionUID = 3133988472986529600L;

    private String rawData;

    private HashMap<String, String> configMap = new HashMap<String, String>();

    private String locServer;

    private String locServerSecure;

    private String locGeoServer;

    private boolean useGeoCoord;

    private int sessionPollInterval;

    private boolean logging;

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public HashMap<String, String> getConfigMap() {
        return configMap;
    }

    /**
     * Unlike NLAuthentication, a null map is stored, so getConfigMap then returns null, while the
     * typed fields keep their earlier values.
     */
    public void setConfigMap(HashMap<String, String> configMap) {
        this.configMap = configMap;
        if (this.configMap == null) return;

        setLocServer(configMap.get("locServer"));
        // The secure base comes from the key with the _Secure suffix; NLServicesManager uses it
        // for device linking.
        setLocServerSecure(configMap.get("locServer_Secure"));
        setLocGeoServer(configMap.get("locGeoServer"));
        // Flags are true only for "true" in any case; a missing key or a value like "1" gives
        // false.
        setUseGeoCoord(Boolean.parseBoolean(configMap.get("useGeoCoord")));
        try {
            // parseInt also throws NumberFormatException on null, so a missing key lands in the
            // catch; "30" sets 30 while "30s" keeps the old value, which is 0 on a fresh item.
            setSessionPollInterval(Integer.parseInt(configMap.get("sessionPollInterval")));
        } catch (NumberFormatException e) {
            // missing or unreadable value: keep the current interval
        }
        setLogging(Boolean.parseBoolean(configMap.get("logging")));
    }

    public String getLocServer() {
        return locServer;
    }

    public void setLocServer(String locServer) {
        this.locServer = locServer;
    }

    public String getLocServerSecure() {
        return locServerSecure;
    }

    public void setLocServerSecure(String locServerSecure) {
        this.locServerSecure = locServerSecure;
    }

    public String getLocGeoServer() {
        return locGeoServer;
    }

    public void setLocGeoServer(String locGeoServer) {
        this.locGeoServer = locGeoServer;
    }

    public boolean isUseGeoCoord() {
        return useGeoCoord;
    }

    public void setUseGeoCoord(boolean useGeoCoord) {
        this.useGeoCoord = useGeoCoord;
    }

    public int getSessionPollInterval() {
        return sessionPollInterval;
    }

    public void setSessionPollInterval(int sessionPollInterval) {
        this.sessionPollInterval = sessionPollInterval;
    }

    public boolean isLogging() {
        return logging;
    }

    public void setLogging(boolean logging) {
        this.logging = logging;
    }
}
