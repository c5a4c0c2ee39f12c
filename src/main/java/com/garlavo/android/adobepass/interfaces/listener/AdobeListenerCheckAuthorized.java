/*
 * Callback that receives which requested resource IDs are authorized, with failures reported
 * through onFailed.
 */
package com.garlavo.android.adobepass.interfaces.listener;

import com.garlavo.android.adobepass.interfaces.listener.support.AdobeFailedSupporter;

import java.util.ArrayList;

public interface AdobeListenerCheckAuthorized extends AdobeFailedSupporter {

    void authorizedResourceIds(ArrayList<String> authorizedIds);
}
