package com.garlavo.android.pivottv.nlaccount.common.bean;

/**
 * The &lt;card&gt; section of the billing info (the stored card, number masked);
 * XMLAutoFill fills it by field name.
 */
public class CardInfo {

    private String type;
    private String number;
    private String expMonth;
    private String expYear;
    private String holder;

    public String getType() {
        return type;
    }

    public String getNumber() {
        return number;
    }

    public String getExpMonth() {
        return expMonth;
    }

    public String getExpYear() {
        return expYear;
    }

    public String getHolder() {
        return holder;
    }
}
