/*
 * Keeps only the user name; renaming the field would stop it being filled.
 */
package com.garlavo.android.pivottv.nlaccount.common.bean;

/**
 * The &lt;login&gt; section of the billing info;
 * XMLAutoFill fills it by field name.
 */
public class LoginInfo {

    private String userName;

    public String getUserName() {
        return userName;
    }
}
