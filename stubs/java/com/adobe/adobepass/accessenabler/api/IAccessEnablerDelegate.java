/*
 * Stand-in for the Adobe Pass AccessEnabler SDK (a sign-in service that can't be had here): the
 * callbacks through which the AccessEnabler answers every call.
 */
package com.adobe.adobepass.accessenabler.api;

import com.adobe.adobepass.accessenabler.models.Event;
import com.adobe.adobepass.accessenabler.models.MetadataKey;
import com.adobe.adobepass.accessenabler.models.MetadataStatus;
import com.adobe.adobepass.accessenabler.models.Mvpd;

import java.util.ArrayList;

public interface IAccessEnablerDelegate {

    /** status 1 when the requestor was accepted, anything else on failure. */
    void setRequestorComplete(int status);

    /** status 1 when authenticated, 0 with an error code otherwise. */
    void setAuthenticationStatus(int status, String errorCode);

    void setToken(String token, String resourceId);

    void tokenRequestFailed(String resourceId, String errorCode, String errorDescription);

    void selectedProvider(Mvpd mvpd);

    void displayProviderDialog(ArrayList<Mvpd> mvpds);

    void navigateToUrl(String url);

    void sendTrackingData(Event event, ArrayList<String> data);

    void setMetadataStatus(MetadataKey key, MetadataStatus status);

    void preauthorizedResources(ArrayList<String> resources);
}
