/*
 * Initialization callback, with onSuccess for completion and onFailed with an AdobeError
 * otherwise.
 */
package com.garlavo.android.adobepass.interfaces.listener;

import com.garlavo.android.adobepass.interfaces.listener.support.AdobeFailedSupporter;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeSuccessSupporter;

public interface AdobeListenerInit extends AdobeFailedSupporter, AdobeSuccessSupporter {
}
