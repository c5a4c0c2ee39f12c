package com.garlavo.android.adobepass.interfaces;

import com.garlavo.android.adobepass.bean.ResourceInfo;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerCheckAuthorization;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerCheckAuthorized;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerCheckLoginStatus;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerGetAuthorization;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerGetProvider;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerLogin;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerLogout;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerReset;
import com.garlavo.android.adobepass.interfaces.listener.ValidateMVPDTokenListener;

import java.util.ArrayList;

/**
 * The interfaces have some methods:<br>
 * 1. Login-Logout<br>
 * 2. Check the Login status<br>
 * 3. Check the resource Authoriazation status<br>
 * 4. Get the Authorization Token<br>
 *
 */
public interface AdobePassSupporter {

    /**
     * login with mvpd or sso, show webview dialog.
     *
     * @param listener
     *                 AdobeListenerLogin callback
     *                 {@link AdobeFailedSupporter.AdobeError} for other exception or webview exception
     */
    void login(AdobeListenerLogin listener);

    /**
     * logout with mvpd process
     *
     * @param listener
     *                 AdobeListenerLogout callback
     *                 {@link AdobeFailedSupporter.AdobeError}
     */
    void logout(AdobeListenerLogout listener);

    /**
     * check mvpd login status
     *
     * @deprecated
     *
     * @param listener
     *                 AdobeListenerCheckLoginStatus callback
     *                 {@link AdobeFailedSupporter.AdobeError} for other exception
     */
    @Deprecated
    void checkLoginStats(AdobeListenerCheckLoginStatus listener);

    /**
     * reset mvpd process.
     * Note:after logout or login, the process are required reset
     *
     * @param listener
     *                 AdobeListenerReset callback
     */
    void reset(AdobeListenerReset listener);

    /**
     * get mvpd provider, only for sso login, this method would not show provider selection dialog
     *
     * @param listener
     *                 AdobeListenerGetProvider callback
     *                 {@link AdobeFailedSupporter.AdobeError}
     */
    void getSelectedProvider(AdobeListenerGetProvider listener);

    /**
     * cancel the adobepass process(for login, logout)
     */
    void cancel();

    /**
     * check the authorization status(for login, authorized), whether show login or
     * provider selection ui
     *
     * @param resourceId
     *                 The resource ID to check against
     * @param listener
     *                 AdobeListenerCheckAuthorization callback
     *                 {@link AdobeFailedSupporter.AdobeError} for other exception or webview exception
     */
    void checkAuthorization(String resourceId, AdobeListenerCheckAuthorization listener);

    /**
     * check whether the Resource IDs are authorized, whether show login or
     * provider selection ui
     *
     * @param resourceIds
     *                 The array of resource IDs to check against
     * @param listener
     *                 AdobeListenerCheckAuthorized callback
     *                 {@link AdobeFailedSupporter.AdobeError}
     */
    void checkAuthorized(ArrayList<String> resourceIds, AdobeListenerCheckAuthorized listener);

    /**
     * get the authorization token for special resource after login(
     * for authorized)
     *
     * @param resourceId
     *                 The resource ID to get the authorization token
     * @param listener
     *                 AdobeListenerGetAuthorization callback
     *                 {@link AdobeFailedSupporter.AdobeError} for other exception
     */
    void getAuthorization(String resourceId, AdobeListenerGetAuthorization listener);

    /**
     * validate the authorization token, before send to nl server, it will
     * check the token whether validate.
     *
     * @param token
     *                 The authorization token to check
     * @param resourceInfo
     *                 The resource ID that the Authorization token is tied to
     * @param listener
     *                 ValidateMVPDTokenListener callback
     */
    void validateToken(String token, ResourceInfo resourceInfo, ValidateMVPDTokenListener listener);
}
