/*
 * Base delegate for the access enabler whose subclasses supply tracking data keyed by an integer
 * op code and return registered listeners looked up by their listener interface type.
 */
package com.garlavo.android.adobepass.interfaces;

import com.adobe.adobepass.accessenabler.api.IAccessEnablerDelegate;
import com.adobe.adobepass.accessenabler.models.Event;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeListenerSupporter;

import java.util.ArrayList;

public abstract class DeletgatePartner implements IAccessEnablerDelegate {

	@Deprecated
	@Override
	public final void sendTrackingData(Event eventName, ArrayList<String> data) {
		// Event-based tracking is not supported; use sendTrackingData(int, ArrayList) instead.
		throw new NullPointerException();
	}

	/**
	 * The return type is inferred at the call site, so the cast is unchecked and the requested
	 * class must match the type the caller expects.
	 */
	public abstract <T extends AdobeListenerSupporter> T getListener(Class<? extends AdobeListenerSupporter> cls);

	public abstract void sendTrackingData(int op_code, ArrayList<String> data);

}
