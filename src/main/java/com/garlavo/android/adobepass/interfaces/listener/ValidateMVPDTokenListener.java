/*
 * Token validation callback, receiving metadata on success, or an AdobeError together with a
 * message text on failure.
 */
package com.garlavo.android.adobepass.interfaces.listener;

import com.garlavo.android.adobepass.interfaces.listener.support.AdobeFailedSupporter;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeListenerSupporter;

public interface ValidateMVPDTokenListener extends AdobeListenerSupporter {

    /**
     * Message texts for a null argument and for a connection failure.
     */
    String S_ERROR_NULL_POINTER = "Parameter is null";
    String S_ERROR_CONNECT = "Connect error";

    void onValidateTokenSuccess(String metadata);

    void onValidateTokenFailed(AdobeFailedSupporter.AdobeError error, String message);
}
