/*
 * Adapts the AccessEnabler delegate interface to the handler. Each callback packs its arguments
 * into a Bundle under fixed string keys and passes it through send to
 * AccessEnablerHandler.sendOpMessage, with a DeledateCodeSupporter opcode and no message object.
 * The delegate keeps no state beyond the handler it was built with. Calls need no order, and each
 * one queues exactly one message. The keys are the contract with whatever reads the message, so a
 * key renamed here must be renamed on the reading side too.
 */
package com.garlavo.android.adobepass;

import android.os.Bundle;

import com.adobe.adobepass.accessenabler.api.IAccessEnablerDelegate;
import com.adobe.adobepass.accessenabler.models.Event;
import com.adobe.adobepass.accessenabler.models.MetadataKey;
import com.adobe.adobepass.accessenabler.models.MetadataStatus;
import com.adobe.adobepass.accessenabler.models.Mvpd;
import com.garlavo.android.adobepass.interfaces.DeledateCodeSupporter;
import com.garlavo.android.adobepass.util.AdobeLog;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Turns each AccessEnabler callback into a message for the handler, so every callback is handled
 * on the handler's looper whatever thread the AccessEnabler calls from.
 */
public class AccessEnablerDelegate implements IAccessEnablerDelegate {

    private static final String S_LOG_TAG = "AccessEnablerDelegate";

    /**
     * Fixed at construction; every callback's message goes to this one handler.
     */
    private final AccessEnablerHandler mHandler;

    public AccessEnablerDelegate(AccessEnablerHandler handler) {
        mHandler = handler;
    }

    @Override
    public void setRequestorComplete(int status) {
        Bundle bundle = new Bundle();
        bundle.putInt("status", status);
        send(DeledateCodeSupporter.S_SET_REQUESTOR_COMPLETE, bundle);
    }

    @Override
    public void setAuthenticationStatus(int status, String errorCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("auth_status", status);
        bundle.putString("auth_errorcode", errorCode);
        send(DeledateCodeSupporter.S_SET_AUTHN_STATUS, bundle);
    }

    @Override
    public void setToken(String token, String resourceId) {
        Bundle bundle = new Bundle();
        bundle.putString("settoken_token", token);
        bundle.putString("settoken_resourceId", resourceId);
        send(DeledateCodeSupporter.S_SET_TOKEN, bundle);
    }

    @Override
    public void tokenRequestFailed(String resourceId, String errorCode, String errorDescription) {
        Bundle bundle = new Bundle();
        bundle.putString("tokenFailed_resourceId", resourceId);
        bundle.putString("tokenFailed_errorCode", errorCode);
        bundle.putString("tokenFailed_errorDescription", errorDescription);
        send(DeledateCodeSupporter.S_TOKEN_REQUEST_FAILED, bundle);
    }

    @Override
    public void selectedProvider(Mvpd mvpd) {
        Bundle bundle = new Bundle();
        // The Mvpd goes whole as a Serializable under "mvpd", while displayProviderDialog sends
        // providers as serialized strings instead.
        bundle.putSerializable("mvpd", mvpd);
        send(DeledateCodeSupporter.S_SELECTED_PROVIDER, bundle);
    }

    /**
     * Each provider goes as its serialized string; one that can't be written ends the list there,
     * as the handler does when reading.
     */
    @Override
    public void displayProviderDialog(ArrayList<Mvpd> mvpds) {
        // The list keeps the providers' order. For example, with three providers where the second
        // fails to serialize, only the first one's string is sent.
        ArrayList<String> values = new ArrayList<>();
        try {
            // A null mvpds list throws NullPointerException here, outside the catch, which only
            // takes IOException.
            for (Mvpd mvpd : mvpds) {
                values.add(mvpd.serialize());
            }
        } catch (IOException e) {
            AdobeLog.e(S_LOG_TAG, "displayProviderDialog:[" + e + "]");
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("mvpd_data", values);
        send(DeledateCodeSupporter.S_DISPLAY_PROVIDER_DIALOG, bundle);
    }

    @Override
    public void navigateToUrl(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        send(DeledateCodeSupporter.S_NAVIGATE_TO_URL, bundle);
    }

    @Override
    public void sendTrackingData(Event event, ArrayList<String> data) {
        Bundle bundle = new Bundle();
        // Only the event's type number is sent, not the Event itself, so a null event throws
        // NullPointerException here.
        bundle.putInt("event_type", event.getType());
        bundle.putStringArrayList("event_data", data);
        send(DeledateCodeSupporter.S_SEND_TRACKING_DATA, bundle);
    }

    @Override
    public void setMetadataStatus(MetadataKey key, MetadataStatus status) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("metadata_key", key);
        bundle.putSerializable("metadata_result", status);
        send(DeledateCodeSupporter.S_SET_METADATA_STATUS, bundle);
    }

    @Override
    public void preauthorizedResources(ArrayList<String> resources) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("resources", resources);
        send(DeledateCodeSupporter.S_PREAUTHORIZED_RESOURCES, bundle);
    }

    /**
     * Every callback ends here: the opcode picks the message, the object slot stays null and the
     * Bundle carries all the arguments.
     */
    private void send(int opcode, Bundle bundle) {
        mHandler.sendOpMessage(opcode, null, bundle);
    }
}
