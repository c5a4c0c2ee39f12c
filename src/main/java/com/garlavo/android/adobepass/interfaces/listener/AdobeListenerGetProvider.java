/*
 * Callback that receives the currently selected provider, or an AdobeError through onFailed.
 */
package com.garlavo.android.adobepass.interfaces.listener;

import com.garlavo.android.adobepass.bean.NLMvpd;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeFailedSupporter;

public interface AdobeListenerGetProvider extends AdobeFailedSupporter {

    void selectedProvider(NLMvpd mvpd);
}
