/*
 * Holds the signing settings as final values fixed at construction. The constructor order is
 * enable, prefix, server URL, then num1, which is not the order the class comment lists them. All
 * three strings share one type, so a swap still compiles.
 */
package com.garlavo.android.pivottv.nlaccount.enctypt.bean;

/**
 * Stream URL signing settings: on/off (enc_android), the shared secret parts (secretKeyPrefix,
 * num1) and the signing server (sloc).
 */
public class EnctyptConfig {

    private final boolean enable;
    private final String secretKeyPrefix;
    private final String slocUrl;
    private final String num1;

    public EnctyptConfig(boolean enable, String secretKeyPrefix, String slocUrl, String num1) {
        this.enable = enable;
        this.secretKeyPrefix = secretKeyPrefix;
        this.slocUrl = slocUrl;
        this.num1 = num1;
    }

    public boolean isEnable() {
        return enable;
    }

    public String getSecretKeyPrefix() {
        return secretKeyPrefix;
    }

    public String getSlocUrl() {
        return slocUrl;
    }

    public String getNum1() {
        return num1;
    }
}
