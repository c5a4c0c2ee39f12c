/*
 * Empty marker type shared by every listener, and the bound for listener lookup by class.
 */
package com.garlavo.android.adobepass.interfaces.listener.support;

public interface AdobeListenerSupporter {
}
