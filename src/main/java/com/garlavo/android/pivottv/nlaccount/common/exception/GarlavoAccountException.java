/*
 * Checked exception for account errors. It can also carry the raw server response text, given
 * through the (Throwable, String) constructor or the setter.
 */
package com.garlavo.android.pivottv.nlaccount.common.exception;

/**
 * This exception will be thrown on account related errors.
 */
public class GarlavoAccountException extends Exception {
    private static final long serialVersionUID = -3451891568732139439L;

    /**
     * Null unless a response string is supplied. getServerResponse passes null when the request
     * failed before any body arrived.
     */
    private String reponseXML;
    public GarlavoAccountException() {
        super();
    }

    public GarlavoAccountException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public GarlavoAccountException(String s) {
        super(s);
    }

    public GarlavoAccountException(Throwable throwable) {
        super(throwable);
    }

    public GarlavoAccountException(Throwable e, String result) {
        super(e);
        this.reponseXML = result;
    }

    public String getReponseXML() {
        return reponseXML;
    }

    public void setReponseXML(String reponseXML) {
        this.reponseXML = reponseXML;
    }
}
