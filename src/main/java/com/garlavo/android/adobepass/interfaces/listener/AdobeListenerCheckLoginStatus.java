/*
 * Login status callback combining onFailed with an AdobeError and a no-argument onSuccess; the
 * login-error supertype adds no methods.
 */
package com.garlavo.android.adobepass.interfaces.listener;

import com.garlavo.android.adobepass.interfaces.listener.support.AdobeFailedSupporter;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeLoginErrorSupporter;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeSuccessSupporter;

public interface AdobeListenerCheckLoginStatus extends AdobeFailedSupporter, AdobeSuccessSupporter, AdobeLoginErrorSupporter {

}
