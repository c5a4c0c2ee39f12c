/*
 * Declares authentication operations: linking a device with user credentials, authenticating or
 * unlinking by token, reading the token, checking login state and polling the session.
 */
package com.garlavo.nlservices;

import android.content.Context;

import com.garlavo.nlservices.bean.NLAuthentication;
import com.garlavo.nlservices.bean.NLSessionCheck;

public interface INLAuthentication {

    /**
     * NLServicesManager passes 13 here for tablets and 8 for any other device.
     */
    public NLAuthentication deviceLinking(final Context context, String configUrl, String username, String password, String deviceUid, int deviceCode, String optionalDeviceName);

    public NLAuthentication authByToken(final Context context, String optionalDeviceName);

    public String getAuthToken(final Context context);

    public boolean isAuthenticated();

    public String deviceUnlinkByToken(final Context context, String optionalDeviceName);

    public NLSessionCheck sessionCheck(String configUrl, boolean reduceNotification);
}
