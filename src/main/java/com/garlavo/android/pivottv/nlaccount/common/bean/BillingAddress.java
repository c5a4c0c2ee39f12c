package com.garlavo.android.pivottv.nlaccount.common.bean;

/**
 * The &lt;billingAddress&gt; section of the billing info;
 * XMLAutoFill fills it by field name.
 */
public class BillingAddress {

    private String address1;
    private String address2;
    private String city;
    private String state;
    private String zip;
    private String country;

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public String getCountry() {
        return country;
    }
}
