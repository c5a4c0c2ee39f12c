/*
 * Reset callback offering only the no-argument onSuccess.
 */
package com.garlavo.android.adobepass.interfaces.listener;

import com.garlavo.android.adobepass.interfaces.listener.support.AdobeSuccessSupporter;

public interface AdobeListenerReset extends AdobeSuccessSupporter{

}
