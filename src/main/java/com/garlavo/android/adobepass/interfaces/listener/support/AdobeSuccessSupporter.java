/*
 * Shared no-argument success callback mixed into init, logout, reset and login status listeners.
 */
package com.garlavo.android.adobepass.interfaces.listener.support;

public interface AdobeSuccessSupporter extends AdobeListenerSupporter {
	void onSuccess();
}
