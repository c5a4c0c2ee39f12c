/*
 * Callback for an authorization check on one resource, reporting either an action with its token
 * or an AdobeError.
 */
package com.garlavo.android.adobepass.interfaces.listener;

import com.garlavo.android.adobepass.interfaces.listener.support.AdobeFailedSupporter;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeListenerSupporter;

public interface AdobeListenerCheckAuthorization extends AdobeListenerSupporter {

    /**
     * Fixed message text for a user who is not authorized.
     */
    String S_USER_NOT_AUTHORIZED_ERROR = "User not Authorized Error";

    void onCheckAuthorizationSuccess(String action, String token);

    void onCheckAuthorizationFailed(AdobeFailedSupporter.AdobeError error);
}
