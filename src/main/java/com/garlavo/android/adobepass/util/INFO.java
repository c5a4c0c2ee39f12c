/*
 * Holds the library version strings that AdobeLog writes with its first message.
 */
package com.garlavo.android.adobepass.util;

public class INFO {

    public static final String S_VERSION = "4.11.0331";
    public static final String S_LOCAL_VERSION = "1417";

}
