/*
 * Keeps only the city; the field name must match the element's tag for it to be filled.
 */
package com.garlavo.android.pivottv.nlaccount.common.bean;

/**
 * The &lt;billingAddress&gt; section of the billing info;
 * XMLAutoFill fills it by field name.
 */
public class BillingAddress {

    private String city;

    public String getCity() {
        return city;
    }
}
