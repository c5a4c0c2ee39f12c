/*
 * Message texts for WebView client errors and SSL errors, shared by listeners that use a WebView.
 */
package com.garlavo.android.adobepass.interfaces.listener.support;

public interface AdobeWebViewSupporter extends AdobeListenerSupporter {

    String S_ERROR_RECEIVED = "WebView Client Received Error";
    String S_ERROR_SSL = "WebView Client SSl Error";
}
