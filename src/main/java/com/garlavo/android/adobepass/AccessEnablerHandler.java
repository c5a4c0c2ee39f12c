/*
 * Routes Adobe Pass Access Enabler callbacks to the single registered listener, then clears that
 * listener once its pending request is answered. Each callback arrives as an Android message whose
 * data bundle carries an integer "op_code" and keyed extras. sendOpMessage builds and posts such a
 * message, and handleMessage unpacks it on the handler's looper thread and calls the matching
 * method of the partner object created in every constructor. The partner chooses the listener by
 * interface type and logs each call. Login and logout pages load into WebViews whose client
 * receives the listener, an optional cleanup runnable and the stored login-success runnable.
 */
package com.garlavo.android.adobepass;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.adobe.adobepass.accessenabler.api.AccessEnabler;
import com.adobe.adobepass.accessenabler.models.MetadataKey;
import com.adobe.adobepass.accessenabler.models.MetadataStatus;
import com.adobe.adobepass.accessenabler.models.Mvpd;
import com.garlavo.android.adobepass.bean.AdobePassConfigration;
import com.garlavo.android.adobepass.bean.NLMvpd;
import com.garlavo.android.adobepass.componet.AdobePassWebViewClient;
import com.garlavo.android.adobepass.interfaces.DeledateCodeSupporter;
import com.garlavo.android.adobepass.interfaces.DeletgatePartner;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerCheckAuthorization;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerCheckAuthorized;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerCheckLoginStatus;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerGetProvider;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerInit;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerLogin;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerLogout;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerReset;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeFailedSupporter.AdobeError;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeListenerSupporter;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeWebViewSupporter;
import com.garlavo.android.adobepass.util.AdobeLog;

import java.io.IOException;
import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class AccessEnablerHandler extends Handler implements DeledateCodeSupporter {

    private static final String               S_LOG_TAG    = "AccessEnablerHandler";

    private AdobePassConfigration             mConfig;
    private AdobeListenerSupporter            mListener;
    /**
     * Extra object for the current request; displayProviderDialog only asks for a dialog when this
     * is a ProviderDialogSupport.
     */
    private Object                            mActionInfo;
    /**
     * Handed to each WebView client built in getWebViewClient, read at that moment;
     * unRegisterListener clears it together with the listener and action info.
     */
    private Runnable                          mLoginSuccessRunner;
    /**
     * True only after an authentication status of 1; reset on any other status and when a logout
     * page starts loading.
     */
    private boolean                           mIsAuthentication;

    private DeletgatePartner                  mPartner;

    public AccessEnablerHandler(Context context) {
        // Every constructor overwrites the static context, so the most recently built handler
        // decides which context the logout WebView is created with.
        sAppContext = context;
        initDetegatePartner();
    }

    public AccessEnablerHandler(Context context, Callback callback) {
        super(callback);
        sAppContext = context;
        initDetegatePartner();
    }

    public AccessEnablerHandler(Context context, Looper looper, Callback callback) {
        super(looper, callback);
        sAppContext = context;
        initDetegatePartner();
    }

    public AccessEnablerHandler(Context context, Looper looper) {
        super(looper);
        sAppContext = context;
        initDetegatePartner();
    }

    /**
     * Runs from the superclass constructor, so an override executes before any subclass field
     * initializers have run.
     */
    protected void initDetegatePartner() {
        mPartner = new MyDeletgatePartner();
    }

    public boolean isAuthentication() {
        return mIsAuthentication;
    }

    @Override
    public void handleMessage(Message msg) {
        // A null message or bundle is ignored.
        if (msg != null) {
            Bundle bundle = msg.getData();
            if (bundle != null) {
                // Bundle.getInt returns 0 for a missing key, so a bundle without "op_code" is
                // handled as opcode 0, requestor complete.
                int opcode = bundle.getInt("op_code");
                switch (opcode) {
                    case 0: {
                        // Only 1 counts as success in setRequestorComplete; a missing status reads
                        // as 0 and reports failure.
                        int status = bundle.getInt("status");
                        mPartner.setRequestorComplete(status);
                        break;
                    }
                    case 1: {
                        int loginStatus = bundle.getInt("auth_status");
                        String errorCode = bundle.getString("auth_errorcode");
                        mPartner.setAuthenticationStatus(loginStatus, errorCode);
                        break;
                    }
                    case 2: {
                        String token = bundle.getString("settoken_token");
                        String resourceId = bundle.getString("settoken_resourceId");
                        mPartner.setToken(token, resourceId);
                        break;
                    }
                    case 3: {
                        String resourceId = bundle.getString("tokenFailed_resourceId");
                        String errorCode = bundle.getString("tokenFailed_errorCode");
                        String errorDecription = bundle
                                .getString("tokenFailed_errorDescription");
                        mPartner.tokenRequestFailed(resourceId, errorCode, errorDecription);
                        break;
                    }
                    case 4: {
                        // The extra must be an Mvpd or null; the cast below fails for any other
                        // serializable type.
                        Serializable mvpd = bundle.getSerializable("mvpd");
                        mPartner.selectedProvider((Mvpd) mvpd);
                        break;
                    }
                    case 5: {
                        // Each string is one serialized Mvpd; a read failure ends the loop, so if
                        // the third of five fails, the first two providers are still shown.
                        ArrayList<String> values = bundle.getStringArrayList("mvpd_data");
                        List<Mvpd> mvpds = new ArrayList<>();
                        try {
                            for (String value : values) {
                                Mvpd mvpd = Mvpd.deserialze(value);
                                mvpds.add(mvpd);
                            }
                        } catch (IOException | ClassNotFoundException ex) {
                            // keep the providers deserialized so far
                        }
                        // The cast holds because the list was created as an ArrayList above.
                        mPartner.displayProviderDialog((ArrayList<Mvpd>) mvpds);
                        break;
                    }
                    case 6: {
                        String url = bundle.getString("url");
                        mPartner.navigateToUrl(url);
                        break;
                    }
                    case 7: {
                        int eventType = bundle.getInt("event_type");
                        ArrayList<String> eventDetails = bundle
                                .getStringArrayList("event_data");
                        mPartner.sendTrackingData(eventType, eventDetails);
                        break;
                    }
                    case 8: {
                        Serializable metadataKey = bundle.getSerializable("metadata_key");
                        Serializable metadataResult = bundle
                                .getSerializable("metadata_result");
                        // Absent extras are passed on as null arguments.
                        mPartner.setMetadataStatus(metadataKey == null ? null
                                : (MetadataKey) metadataKey,
                                metadataResult == null ? null
                                        : (MetadataStatus) metadataResult);
                        break;
                    }
                    case 9: {
                        ArrayList<String> authorizedRes = bundle
                                .getStringArrayList("resources");
                        mPartner.preauthorizedResources(authorizedRes);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The bundle gets the opcode and optional message first, then otherData is merged over it, so
     * a key in otherData, including "op_code", replaces the earlier value. Example: opcode 2 with
     * otherData holding "settoken_token" and "settoken_resourceId" posts a message that
     * handleMessage turns into setToken on this handler's looper thread.
     */
    public void sendOpMessage(final int opcode, String message, Bundle otherData) {
        final Bundle messageBundle = obtainMessageBundle(opcode, message);
        if (otherData != null) {
            messageBundle.putAll(otherData);
        }
        final Message oMessage = obtainMessage();
        oMessage.setData(messageBundle);
        sendMessage(oMessage);
    }

    /**
     * The "message" key is left out when message is null.
     */
    public Bundle obtainMessageBundle(final int opcode, String message) {
        final Bundle messageBundle = new Bundle();
        messageBundle.putInt("op_code", opcode);
        if (message != null) {
            messageBundle.putString("message", message);
        }
        return messageBundle;
    }

    public AdobePassConfigration getConfigration() {
        return mConfig;
    }

    public void setConfigration(AdobePassConfigration config) {
        mConfig = config;
    }

    public AdobeListenerSupporter getListener() {
        return mListener;
    }

    /**
     * Callers run this before invoking the listener callback, so a listener that the callback
     * itself registers is not cleared afterwards.
     */
    protected void unRegisterListener() {

        setActionInfo(null);
        setListener(null);
        setLoginSuccessRunner(null);
    }

    public void setListener(AdobeListenerSupporter listener) {
        mListener = listener;
    }

    public Object getActionInfo() {
        return mActionInfo;
    }

    public void setActionInfo(Object actionInfo) {
        mActionInfo = actionInfo;
    }

    public void setLoginSuccessRunner(Runnable loginSuccessRunner) {
        mLoginSuccessRunner = loginSuccessRunner;
    }

    /**
     * Methods here run from handleMessage; each looks up the current listener by interface through
     * getListener, which gives null unless the one registered listener implements that interface.
     */
    protected class MyDeletgatePartner extends DeletgatePartner {

        public MyDeletgatePartner() {
        }

        public void setRequestorComplete(final int status) {
            AdobeLog.i(S_LOG_TAG, "Callback-setRequestorComplete:[status:" + status + "]");

            final AdobeListenerInit listener = getListener(AdobeListenerInit.class);
            // Failure is reported as ADOBEPASS_INNER_ERROR with no description set by this method.
            final AdobeError error = AdobeError.ADOBEPASS_INNER_ERROR;
            if (listener != null) {
                if (status == 1) {
                    AdobeLog.d(S_LOG_TAG, AdobeListenerInit.class, listener, "onSuccess");
                    listener.onSuccess();
                } else {
                    AdobeLog.d(S_LOG_TAG, AdobeListenerInit.class, listener,
                            "onFailed(error:null)");
                    listener.onFailed(error);
                }
            }

        }

        public void setAuthenticationStatus(final int status, final String errorCode) {
            // The shared ADOBEPASS_INNER_ERROR constant is used, with the error code as its
            // description when one is given.
            final AdobeError error = AdobeError.ADOBEPASS_INNER_ERROR;
            if (errorCode != null) {
                error.setDescription(errorCode);
            }

            AdobeLog.i(S_LOG_TAG, "Callback-setAuthenticationStatus:[status:" + status + "][errorCode:" + errorCode + "]");
            mIsAuthentication = status == 1;
            // Listener types are tried in a fixed order: reset, then login-status check, then
            // login; the first type the registered listener implements gets the status. A reset
            // listener only hears success on status 0; for any other status it is unregistered
            // without a callback.
            AdobeListenerReset cancelListener = getListener(AdobeListenerReset.class);
            if (cancelListener != null) {
                unRegisterListener();
                if (status == 0) {
                    AdobeLog.d(S_LOG_TAG, AdobeListenerReset.class, cancelListener, "onSuccess");
                    cancelListener.onSuccess();
                }
            } else {
                AdobeListenerCheckLoginStatus checkLoginListener = getListener(AdobeListenerCheckLoginStatus.class);
                if (checkLoginListener != null) {
                    unRegisterListener();
                    if (status == 1) {
                        AdobeLog.d(S_LOG_TAG, AdobeListenerCheckLoginStatus.class, checkLoginListener,
                                "onSuccess");
                        checkLoginListener.onSuccess();
                    } else {
                        AdobeLog.d(S_LOG_TAG, AdobeListenerCheckLoginStatus.class, checkLoginListener,
                                "onFailed(errorCode:" + errorCode + ")");
                        checkLoginListener.onFailed(error);
                    }
                } else {
                    final AdobeListenerLogin loginListener = getListener(AdobeListenerLogin.class);
                    // Both branches unregister before calling back, so the login listener is
                    // released whether login succeeded or failed.
                    if (loginListener != null) {
                        if (status == 1) {
                            unRegisterListener();
                            AdobeLog.d(S_LOG_TAG, AdobeListenerLogin.class, loginListener, "onLoginSuccess");
                            loginListener.onLoginSuccess();
                        } else {
                            unRegisterListener();
                            AdobeLog.d(S_LOG_TAG, AdobeListenerLogin.class, loginListener,
                                    "onLoginFailed(errorCode:)" + errorCode + ")");
                            loginListener.onLoginFailed(error);
                        }
                    }
                }
            }
        }

        public void displayProviderDialog(ArrayList<Mvpd> mvpds) {
            AdobeLog.i(S_LOG_TAG, "Callback-displayProviderDialog:" + mvpds);

            // The listener is not unregistered here, so later status and navigation callbacks
            // still reach it.
            AdobeListenerLogin loginListener = getListener(AdobeListenerLogin.class);
            if (loginListener != null) {
                Object info = getActionInfo();
                if (info != null && info instanceof AdobeListenerLogin.ProviderDialogSupport) {
                    AdobeListenerLogin.ProviderDialogSupport supportDialog = (AdobeListenerLogin.ProviderDialogSupport) info;
                    List<NLMvpd> nlMvpds = getSupportList(mvpds);
                    AdobeLog.d(S_LOG_TAG, AdobeListenerLogin.class, loginListener,
                            "displayProviderDialog(nlMvpds:" + nlMvpds + ")(support:" + supportDialog + ")");
                    loginListener.displayProviderDialog((ArrayList<NLMvpd>) nlMvpds, supportDialog);
                }
            }
        }

        /**
         * With no configuration both the white list and image server are null, so every provider
         * is wrapped in the order received.
         */
        private ArrayList<NLMvpd> getSupportList(ArrayList<Mvpd> mvpdList) {
            NLMvpd[] whiteList = mConfig == null ? null : mConfig.getMvpdWhiteList();
            String locMVPDImgServer = mConfig != null ? mConfig.getLocMVPDImgServer() : null;
            return convertToNLMvpds(mvpdList, whiteList, locMVPDImgServer);
        }

        public void selectedProvider(Mvpd mvpd) {
            AdobeLog.i(S_LOG_TAG, "Callback-selectedProvider:" + mvpd);
            // Built before the listener check, so mConfig must be set by the time this callback
            // arrives.
            NLMvpd nlMvpd = new NLMvpd(mvpd, mConfig.getLocMVPDImgServer());

            final AdobeListenerGetProvider listener = getListener(AdobeListenerGetProvider.class);
            if (listener != null) {
                unRegisterListener();
                AdobeLog.d(S_LOG_TAG, AdobeListenerGetProvider.class, listener,
                        "selectedProvider(nlMvpd:" + nlMvpd + ")");
                listener.selectedProvider(nlMvpd);
            }
        }

        /**
         * The token is delivered only to an authorization-check listener; with none registered it
         * goes nowhere.
         */
        public void setToken(String token, String resourceId) {
            AdobeLog.i(S_LOG_TAG, "Callback-setToken:[resourceId:" + resourceId + "]");

            final AdobeListenerCheckAuthorization listener = getListener(AdobeListenerCheckAuthorization.class);
            if (listener != null) {
                unRegisterListener();
                AdobeLog.d(S_LOG_TAG, AdobeListenerCheckAuthorization.class, listener,
                        "onCheckAuthZSuccess(resourceId:" + resourceId + ")");
                listener.onCheckAuthorizationSuccess(token, resourceId);
            }

        }

        /**
         * Only logged; no listener is told about tracking events.
         */
        public void sendTrackingData(int eventType, ArrayList<String> data) {
            AdobeLog.i(S_LOG_TAG, "Callback-sendTrackingData:[eventType:" + eventType + "][data:" + data + "]");
        }

        /**
         * Only logged; no listener is told about metadata.
         */
        public void setMetadataStatus(MetadataKey key, MetadataStatus status) {
            AdobeLog.i(S_LOG_TAG, "Callback-setMetadataStatus:[arg0:" + key + "][MetadataStatus:" + status + "]");
        }

        public void navigateToUrl(String url) {
            AdobeLog.i(S_LOG_TAG, "Callback-navigateToUrl:" + url);
            displayWebView(url);
        }

        public void preauthorizedResources(ArrayList<String> authorizedRes) {
            AdobeLog.i(S_LOG_TAG, "Callback-preauthorizedResources:" + authorizedRes);

            AdobeListenerCheckAuthorized listener = getListener(AdobeListenerCheckAuthorized.class);
            if (listener != null) {
                unRegisterListener();
                AdobeLog.d(S_LOG_TAG, AdobeListenerCheckAuthorized.class, listener,
                        "authorizedResourceIds(authorizedRes:" + authorizedRes + ")");
                listener.authorizedResourceIds(authorizedRes);
            }

        }

        public void tokenRequestFailed(String resourceId, String errorCode, String errorDescription) {
            AdobeListenerCheckAuthorization listener = getListener(AdobeListenerCheckAuthorization.class);
            if (listener != null) {
                unRegisterListener();
                AdobeLog.d(S_LOG_TAG, AdobeListenerCheckAuthorization.class, listener,
                        "onCheckAuthZFailed(errorCode:" + errorCode + ")");
                // Uses the shared TOKENREQUEST_ERROR constant, with the error code as its
                // description when present.
                AdobeError error = AdobeError.TOKENREQUEST_ERROR;
                if (errorCode != null) {
                    error.setDescription(errorCode);
                }
                listener.onCheckAuthorizationFailed(error);
            }
        }

        private void displayWebView(String url) {
            AdobeLog.i(S_LOG_TAG, "displayWebView:[url:" + url + "]");
            // The login listener supplies its own WebView; if it returns null, loadUrl does
            // nothing.
            AdobeListenerLogin loginListener = getListener(AdobeListenerLogin.class);
            if (loginListener != null) {
                WebView webView = loginListener.displayWebView();
                AdobeLog.d(S_LOG_TAG, AdobeListenerLogin.class, loginListener, "getWebView:(view:" + webView + ")");
                loadUrl(webView, url, loginListener, null);
            }

            // This check runs regardless of the login branch, so a listener implementing both
            // interfaces gets both treatments.
            AdobeListenerLogout logoutListener = getListener(AdobeListenerLogout.class);
            if (logoutListener != null) {
                AdobeLog.i(S_LOG_TAG, "displayWebView:[Logout]");
                // Reaching the decoded redirect URL is reported as logout success at once, without
                // loading it and without unregistering the listener.
                final String redirectUrl = URLDecoder.decode(AccessEnabler.ADOBEPASS_REDIRECT_URL);
                if (url.equals(redirectUrl)) {
                    AdobeLog.d(S_LOG_TAG, AdobeListenerLogout.class, logoutListener, "onSuccess");
                    logoutListener.onSuccess();
                } else {
                    AdobeLog.d(S_LOG_TAG, AdobeListenerLogout.class, logoutListener, "getContext(context:" + sAppContext + ")");
                    // logout runs in a private, off-screen WebView
                    sLogoutWebView = createMyWebView(sAppContext);
                    // This cleanup runnable, which unregisters the listener, reaches the client
                    // only when getWebViewClient creates a new one.
                    loadUrl(sLogoutWebView, url, logoutListener, new Runnable() {

                        @Override
                        public void run() {
                            unRegisterListener();
                        }
                    });
                    // Marked unauthenticated as soon as the logout page starts loading, not when
                    // it finishes.
                    mIsAuthentication = false;
                }
            }
        }

        /**
         * Stops any earlier load, clears the view, reapplies settings and attaches a fresh client
         * before loading, so the client sees the whole navigation; a null view means nothing loads
         * and no client is attached.
         */
        private void loadUrl(WebView webView, String url, AdobeWebViewSupporter listener, Runnable cleanRunner) {
            if (webView != null) {
                webView.stopLoading();
                webView.clearView();
                initWebView(webView);
                AdobePassWebViewClient client = getWebViewClient(listener, cleanRunner);
                webView.setWebViewClient(client);
                webView.loadUrl(url);
            }

        }

        /**
         * The view gets fixed 100 by 100 layout params and is not added to any view hierarchy
         * here.
         */
        protected WebView createMyWebView(Context context) {
            AdobeLog.i(S_LOG_TAG, "new private WebView");
            WebView wv = new WebView(context);
            wv.setEnabled(true);
            wv.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
            wv.setVisibility(View.VISIBLE);
            initWebView(wv);
            return wv;
        }

        @SuppressLint("SetJavaScriptEnabled")
        protected WebView initWebView(WebView webView) {
            if (webView == null) {
                return null;
            }
            WebSettings browserSettings = webView.getSettings();
            // JavaScript and script-opened windows are enabled for the login and logout pages.
            browserSettings.setJavaScriptEnabled(true);
            browserSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            browserSettings.setBuiltInZoomControls(true);
            return webView;
        }

        /**
         * A login listener may provide its own client, which then does not receive cleanRunner;
         * otherwise a new client is built with it. Either way the client gets the listener and the
         * current login-success runnable.
         */
        protected AdobePassWebViewClient getWebViewClient(AdobeWebViewSupporter listener, Runnable cleanRunner) {
            AdobePassWebViewClient client = null;
            if (listener != null && listener instanceof AdobeListenerLogin) {
                client = listener == null ? null : ((AdobeListenerLogin) listener).getWebViewClient();
                AdobeLog.d(S_LOG_TAG, AdobeListenerLogin.class, listener, "getWebViewClient:(view:" + client + ")");
            }
            if (client == null) {
                client = new AdobePassWebViewClient(cleanRunner);
            }
            client.setListener(listener);
            client.setSuccessRunner(mLoginSuccessRunner);
            return client;
        }

        @SuppressWarnings("unchecked")
        public <T extends AdobeListenerSupporter> T getListener(Class<? extends AdobeListenerSupporter> tClass) {
            final AdobeListenerSupporter listener = AccessEnablerHandler.this.getListener();
            return listener != null && tClass.isInstance(listener) ? (T) ((Object) listener) : null;
        }
    }

    /**
     * Static, so shared by every handler instance.
     */
    private static Context sAppContext;

    private static WebView sLogoutWebView;

    /**
     * A null list gives null. With a white list the result follows white-list order and keeps only
     * entries whose id equals some provider id, attaching the first matching Mvpd and the image
     * server to that white-list object. Example: white list [B, X, A] and providers [A, B, C] give
     * [B, A]; X has no provider and C is not listed. Without a white list every provider is
     * wrapped in order.
     */
    public static ArrayList<NLMvpd> convertToNLMvpds(ArrayList<Mvpd> mvpds, NLMvpd[] whiteList, String locMVPDImgServer) {
        if (mvpds == null) {
            return null;
        }
        boolean hasWhiteList = whiteList != null;
        ArrayList<NLMvpd> nlMvpds = new ArrayList<NLMvpd>();
        if (hasWhiteList) {
            for (NLMvpd wmvpd : whiteList) {
                // Null white-list entries and entries with a null id are skipped.
                if (wmvpd == null) {
                    continue;
                }
                final String wid = wmvpd.getId();
                if (wid != null) {
                    int wmindex = -1;
                    for (int j = 0, ms = mvpds.size(); j < ms; j++) {
                        final Mvpd amvpd = mvpds.get(j);
                        if (amvpd == null) {
                            continue;
                        }
                        final String id = amvpd.getId();
                        if (wid.equals(id)) {
                            wmindex = j;
                            break;
                        }
                    }
                    if (wmindex >= 0) {
                        // The white-list object itself is updated and returned, so the
                        // configuration's array keeps the Mvpd attached by the latest call.
                        wmvpd.setAdobeMvpd(mvpds.get(wmindex));
                        wmvpd.setLocImagesServer(locMVPDImgServer);
                        nlMvpds.add(wmvpd);
                    }
                }
            }
        } else {
            for (int i = 0, size = mvpds.size(); i < size; i++) {
                Mvpd mvpd = mvpds.get(i);
                // Null providers stay as null entries, so positions match the input list.
                nlMvpds.add(mvpd == null ? null : new NLMvpd(mvpds.get(i), locMVPDImgServer));
            }
        }
        return nlMvpds;
    }
}
