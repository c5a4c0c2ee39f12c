/*
 * Empty marker mixed into login and login status listeners.
 */
package com.garlavo.android.adobepass.interfaces.listener.support;

public interface AdobeLoginErrorSupporter extends AdobeListenerSupporter {

}
