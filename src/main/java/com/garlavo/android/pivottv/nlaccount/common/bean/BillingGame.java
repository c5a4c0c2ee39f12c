package com.garlavo.android.pivottv.nlaccount.common.bean;

/**
 * The &lt;game&gt; section of the billing info; nothing reads its values.
 */
public class BillingGame {
}
