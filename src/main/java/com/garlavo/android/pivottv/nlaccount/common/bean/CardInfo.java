package com.garlavo.android.pivottv.nlaccount.common.bean;

/**
 * The &lt;card&gt; section of the billing info (the stored card); nothing reads its values.
 */
public class CardInfo {
}
