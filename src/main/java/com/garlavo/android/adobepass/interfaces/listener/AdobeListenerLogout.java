/*
 * Logout callback with onSuccess and onFailed; it also inherits the WebView error message texts.
 */
package com.garlavo.android.adobepass.interfaces.listener;

import com.garlavo.android.adobepass.interfaces.listener.support.AdobeFailedSupporter;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeSuccessSupporter;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeWebViewSupporter;

public interface AdobeListenerLogout extends AdobeWebViewSupporter, AdobeSuccessSupporter, AdobeFailedSupporter {

}
