/*
 * Token callback combining the login and authorization-check callbacks.
 */
package com.garlavo.android.adobepass.interfaces.listener;

public interface AdobeListenerGetAuthorization extends AdobeListenerLogin, AdobeListenerCheckAuthorization {

    void onCheckAuthorizationStart();
}
