package com.garlavo.android.pivottv.nlaccount.common.bean;

/**
 * The &lt;game&gt; section of the billing info;
 * XMLAutoFill fills it by field name.
 */
public class BillingGame {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
