/*
 * Wraps an AccessEnabler instance behind listener-based login, logout, authorization and provider
 * calls. init signs the requestor with a credential read from a raw resource, creates an
 * AccessEnablerHandler and its delegate, and then calls setRequestor. Each public action registers
 * its listener, plus an optional action object, on that shared handler before calling the enabler;
 * the handler holds the context for the reply. Failures found locally, such as a missing enabler,
 * go back through onError, which unregisters first and then calls the listener's failure method.
 * Init success is reported only after a follow-up login-status check finishes, whatever its
 * outcome.
 */
package com.garlavo.android.adobepass;

import android.content.Context;
import android.webkit.WebView;

import com.adobe.adobepass.accessenabler.api.AccessEnabler;
import com.adobe.adobepass.accessenabler.api.AccessEnablerException;
import com.adobe.adobepass.accessenabler.models.Mvpd;
import com.adobe.adobepass.accessenabler.utils.Log;
import com.garlavo.android.adobepass.bean.AdobePassConfigration;
import com.garlavo.android.adobepass.bean.NLMvpd;
import com.garlavo.android.adobepass.bean.ResourceInfo;
import com.garlavo.android.adobepass.componet.AdobePassWebViewClient;
import com.garlavo.android.adobepass.componet.ResourceIdStringBuilder;
import com.garlavo.android.adobepass.crypto.SignatureGenerator;
import com.garlavo.android.adobepass.crypto.SigningCredential;
import com.garlavo.android.adobepass.interfaces.AdobePassSupporter;
import com.garlavo.android.adobepass.interfaces.ResourceIdSupporter;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerCheckAuthorization;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerCheckAuthorized;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerCheckLoginStatus;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerGetAuthorization;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerGetProvider;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerInit;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerLogin;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerLogout;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerReset;
import com.garlavo.android.adobepass.interfaces.listener.ValidateMVPDTokenListener;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeFailedSupporter;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeListenerSupporter;
import com.garlavo.android.adobepass.task.ValidateMVPDTokenTask;
import com.garlavo.android.adobepass.util.AdobeLog;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Subclasses supply the public entry point and call init once; until init gets as far as
 * getAccEnablerDelegate, mHandler is null, so isLogin, reset, cancel and getListener would throw.
 */
public abstract class BaseAdobePassAccount implements AdobePassSupporter {
    private final static String S_LOG_TAG = "BaseAdobePassAccount";
    /**
     * Static, so every instance shares the last context passed to init; getHandler and
     * initAccessEnabler read it rather than a parameter.
     */
    private static Context sAppContext;
    private AccessEnabler mAccessEnabler;
    /**
     * Set only by LocalFatInitListener, to true on init success and false on init failure; it
     * stays false before init has reported.
     */
    private boolean mIsInitialized;

    private AdobePassConfigration mAdobePassConfiger;
    private AccessEnablerHandler mHandler;
    private ResourceIdSupporter mResourceIdBuilder;

    /**
     * Every failure path reports through the wrapped listener rather than throwing; the only
     * exception raised is for a null configuration.
     */
    protected void init(Context appContext, AdobePassConfigration adobePassconfiger, AdobeListenerInit listener){
        sAppContext = appContext;
        if (adobePassconfiger==null)
            throw new NullPointerException("AdobePassConfigration must not be null.");

        /* open the log of AccessEnabler, if you want */
        Log.setEnabled(adobePassconfiger.isUseLog());

        // The wrapper means later code reports to LocalFatInitListener, which records
        // mIsInitialized and delays the caller's onSuccess until the login-status check has run.
        listener = new LocalFatInitListener(listener);
        AdobeLog.i(S_LOG_TAG, "init:["+sAppContext+"]["+adobePassconfiger+"]["+listener+"]");
        // When disabled, no configuration is stored and no handler is created, so
        // getAdobePassConfig stays null and validateToken later reports INIT_ERROR.
        if (!adobePassconfiger.isEnableAdobePass()){
            AdobeLog.e(S_LOG_TAG, "adobe pass had been disabled!!!");
            if (listener != null){
                AdobeLog.d(S_LOG_TAG, AdobeListenerInit.class, listener, "onFailed(error:"+ AdobeFailedSupporter.AdobeError.INIT_ERROR+")");
                listener.onFailed(AdobeFailedSupporter.AdobeError.INIT_ERROR);
            }
        }else {
            setAdobePassConfig(adobePassconfiger);

            AccessEnabler enabler = initAccessEnabler();
            if (enabler == null) {
                AdobeLog.e(S_LOG_TAG, "enabler->null");
                if (listener != null){
                    AdobeLog.d(S_LOG_TAG, AdobeListenerInit.class, listener, "onFailed(error:"+ AdobeFailedSupporter.AdobeError.INIT_ERROR+")");
                    listener.onFailed(AdobeFailedSupporter.AdobeError.INIT_ERROR);
                }
            } else {
                boolean isStaging = adobePassconfiger.isUsingStaging();
                String requestor = adobePassconfiger.getRequestor();
                // The credential "id" is a raw resource id; getSignedRequestor opens that resource
                // as the signing keystore, and a value of 0 makes it return null.
                int credentialId = (isStaging) ? adobePassconfiger.getStagingCredentialId() : adobePassconfiger.getCredentialId();
                String password = (isStaging) ? adobePassconfiger.getStagingPassword() : adobePassconfiger.getPassword();
                String server = (isStaging) ? adobePassconfiger.getStagingUrl() : adobePassconfiger.getServiceUrl();

                String signedRequestor = getSignedRequestor(sAppContext, credentialId, requestor, password);
                // A missing signature or a blank server is a CONFIG_ERROR, distinct from the
                // INIT_ERROR used when the enabler cannot be obtained.
                if (signedRequestor == null || server == null || server.trim().length()<=0) {
                    AdobeLog.e(S_LOG_TAG, "signedRequestor->null");
                    if (listener != null){
                        AdobeLog.d(S_LOG_TAG, AdobeListenerInit.class, listener, "onFailed(error:"+ AdobeFailedSupporter.AdobeError.CONFIG_ERROR+")");
                        listener.onFailed(AdobeFailedSupporter.AdobeError.CONFIG_ERROR);
                    }
                } else {
                    // This creates mHandler as a side effect, so it must run before
                    // registerListener on the next lines, which does nothing while mHandler is
                    // null.
                    enabler.setDelegate(getAccEnablerDelegate(adobePassconfiger));
                    enabler.useHttps(adobePassconfiger.isUseHttps());
                    // Registers the init wrapper before setRequestor is issued; null as the action
                    // also clears any login-success runner.
                    registerListener(listener, null);

                    // setRequestor takes a list, but only the single server chosen from the
                    // staging or production setting is passed.
                    ArrayList<String> servers = new ArrayList<>();
                    servers.add(server);
                    enabler.setRequestor(requestor, signedRequestor, servers);
                    AdobeLog.i(S_LOG_TAG, "init done(setRequestor had been called.)");
                }
            }
        }
    }

    /**
     * Overriding getHandler changes the handler that every later registerListener, isLogin, reset
     * and cancel call uses, since it is stored in mHandler here.
     */
    protected AccessEnablerDelegate getAccEnablerDelegate(AdobePassConfigration config){
        AdobeLog.i(S_LOG_TAG, "getAccEnablerDelegate:["+config+"]");
        mHandler = getHandler(config);
        return new AccessEnablerDelegate(mHandler);
    }

    protected AccessEnablerHandler getHandler(AdobePassConfigration config){
        // The handler is built on the application's main looper.
        AccessEnablerHandler accessEnablerHandler = new AccessEnablerHandler(sAppContext, sAppContext.getMainLooper());
        accessEnablerHandler.setConfigration(config);
        return accessEnablerHandler;
    }

    /**
     * Returns null without touching resources when rawResId is 0 or the password is null, and also
     * when signing throws AccessEnablerException; init treats null as a configuration error.
     */
    protected String getSignedRequestor(Context context, int rawResId, String requestorId, String password){
        String signedRequestor = null;
        if (rawResId==0 || password == null){
            AdobeLog.e(S_LOG_TAG, "getSignedRequestor [rawResId:"+rawResId+"][password:"+(password == null ? null : "***")+"]");
        }else {
            InputStream inputStream = null;
            try
            {
                inputStream = getRawInputStream(context, rawResId);
                // The keystore stream is read with the password, and the resulting credential
                // signs requestorId; the stream is closed in finally whether or not signing
                // succeeds.
                SigningCredential credential = new SigningCredential(inputStream, password);
                SignatureGenerator signatureGenerator = new SignatureGenerator(credential);
                signedRequestor = signatureGenerator.generateSignature(requestorId);
            }
            catch (AccessEnablerException e)
            {
                AdobeLog.e(S_LOG_TAG, "getSignedRequestor Exception:["+e+"]");
            }finally {
                if (inputStream!=null){
                    try {
                        inputStream.close();
                        AdobeLog.i(S_LOG_TAG, "getSignedRequestor (close inputstream ok)");
                    } catch (Exception e) {
                        AdobeLog.e(S_LOG_TAG, "getSignedRequestor (close inputstream exception):["+e+"]");
                    }
                }
            }
            AdobeLog.i(S_LOG_TAG, "getSignedRequestor:["+signedRequestor+"]");
        }

        return signedRequestor;
    }

    /**
     * Returns null for a null context or a zero id, which SigningCredential then receives as its
     * stream.
     */
    protected InputStream getRawInputStream(Context context, int rawId){
        InputStream inputStream = null;
        AdobeLog.i(S_LOG_TAG, "getRawInputStream:["+context+"]["+rawId+"]");
        if (context == null || rawId == 0) {
            AdobeLog.e(S_LOG_TAG, "getRawInputStream context:[" + null + "][rawId:" + rawId + "]");
        }else {
            inputStream = context.getResources().openRawResource(rawId);
        }
        return inputStream;
    }

    /**
     * If getInstance throws, the method returns whatever mAccessEnabler already held, which is
     * null on a first call; it returns null outright when no context has been stored.
     */
    protected AccessEnabler initAccessEnabler(){
        if (sAppContext == null) {
            AdobeLog.e(S_LOG_TAG, "initAccessEnabler context:["+sAppContext+"]");
        } else {
            try {
                mAccessEnabler = AccessEnabler.Factory.getInstance(sAppContext);
            } catch (Exception e) {
                AdobeLog.e(S_LOG_TAG, "initAccessEnabler Exception:[" + e + "]");
            }
            AdobeLog.i(S_LOG_TAG, "initAccessEnabler:["+mAccessEnabler+"]");
            return mAccessEnabler;
        }
        return null;
    }

    @Deprecated
    public final AccessEnabler getAccessEnabler(){
        AdobeLog.i(S_LOG_TAG, "@Deprecated getAccessEnabler:["+mAccessEnabler+"]");
        return mAccessEnabler;
    }

    public AdobePassConfigration getAdobePassConfig(){
        AdobeLog.i(S_LOG_TAG, "getAdobePassConfig:["+mAdobePassConfiger+"]");
        return mAdobePassConfiger;
    }

    private void setAdobePassConfig(AdobePassConfigration configration){
        AdobeLog.i(S_LOG_TAG, "setAdobePassConfig:["+ configration +"]");
        this.mAdobePassConfiger = configration;
    }

    public boolean isInitialized(){
        AdobeLog.i(S_LOG_TAG, "mIsInitialized:["+mIsInitialized+"]");
        return mIsInitialized;
    }

    /**
     * Replaces the handler's listener, so any request still waiting for a reply loses its
     * listener; the result arrives through the handler, not as a return value.
     */
    @Override
    public void checkLoginStats(AdobeListenerCheckLoginStatus listener) {
        AdobeLog.i(S_LOG_TAG, "+checkLoginStats:["+listener+"]");
        registerListener(listener, null);
        if (mAccessEnabler!=null) {
            mAccessEnabler.checkAuthentication();
        }else {
            AdobeLog.e(S_LOG_TAG, "+checkLoginStats:[ERROR]");
            onError(listener, AdobeFailedSupporter.AdobeError.INIT_ERROR);
        }
    }

    /**
     * Reads the authentication state kept by the handler, so it reflects what the handler has
     * recorded rather than a fresh server check.
     */
    public boolean isLogin(){
        return mHandler.isAuthentication();
    }

    @Override
    public void login(AdobeListenerLogin listener) {
        AdobeLog.i(S_LOG_TAG, "+login:["+listener+"]");
        // Passing the dialog shower as the action lets the provider picker hand the chosen MVPD
        // back to setProviderToAdobe; because the listener is a login listener, registerListener
        // also installs the token-fetching runner.
        registerListener(listener, getDialogShower());
        if (mAccessEnabler!=null) {
            mAccessEnabler.getAuthentication();
        }else {
            AdobeLog.e(S_LOG_TAG, "+login:[ERROR]");
            onError(listener, AdobeFailedSupporter.AdobeError.INIT_ERROR);
        }
    }

    @Override
    public void logout(AdobeListenerLogout listener) {
        AdobeLog.i(S_LOG_TAG, "+logout:["+listener+"]");
        registerListener(listener, null);
        if (mAccessEnabler!=null) {
            mAccessEnabler.logout();
        }else {
            AdobeLog.e(S_LOG_TAG, "+logout:[ERROR]");
            onError(listener, AdobeFailedSupporter.AdobeError.INIT_ERROR);
        }
    }

    @Override
    public void checkAuthorization(String resourceId, AdobeListenerCheckAuthorization listener) {
        AdobeLog.i(S_LOG_TAG, "+checkAuthorization:[resourceId:"+resourceId+"][listener:"+listener+"]");
        // getAuthorization passes its own listener here, and that type is also a login listener,
        // so registration installs the login-success runner as well as the dialog shower.
        registerListener(listener, getDialogShower());//display the mvpd list view.
        if (mAccessEnabler!=null) {
            mAccessEnabler.checkAuthorization(resourceId);
        } else {
            AdobeLog.e(S_LOG_TAG, "+checkAuthorization:[ERROR]");
            onError(listener, AdobeFailedSupporter.AdobeError.INIT_ERROR);
        }
    }

    protected String getResourcesId(ResourceInfo resourceInfo){
        String resourceId = getResourcesBuilder().getResourceIdString(resourceInfo);
        AdobeLog.i(S_LOG_TAG, "getResourcesId:["+resourceId+"]");
        return resourceId;
    }

    /**
     * Created lazily once and reused; a subclass can override to supply a different resource id
     * format.
     */
    protected ResourceIdSupporter getResourcesBuilder(){
        if (mResourceIdBuilder == null) {
            mResourceIdBuilder = new ResourceIdStringBuilder();
        }
        AdobeLog.i(S_LOG_TAG, "getResourcesBuilder:["+mResourceIdBuilder+"]");
        return mResourceIdBuilder;
    }

    @Override
    public void getAuthorization(String resourceId, final AdobeListenerGetAuthorization listener) {
        AdobeLog.i(S_LOG_TAG, "+getAuthorization:[resourceId:"+resourceId+"][listener:"+listener+"]");
        if (isLogin()){
            startCheckAuthorization(resourceId, listener);
        }else {
            login(new LocalFatAdobeListenerLogin(listener, new Runnable() {
                @Override
                public void run() {
                    startCheckAuthorization(resourceId, listener);
                }
            }));
        }
    }

    /**
     * Tells the listener the authorization phase is starting before checkAuthorization replaces
     * the handler's listener with the same object.
     */
    private void startCheckAuthorization(String resourceId, AdobeListenerGetAuthorization listener){
        listener.onCheckAuthorizationStart();
        checkAuthorization(resourceId, listener);
    }

    @Override
    public void checkAuthorized(ArrayList<String> resourceIds, AdobeListenerCheckAuthorized listener) {
        AdobeLog.i(S_LOG_TAG, "+checkAuthorized:[resourceIds:"+resourceIds+"][listener:"+listener+"]");
        registerListener(listener, null);
        if (mAccessEnabler!=null) {
            // Checks several resources in one enabler call, unlike checkAuthorization, and shows
            // no provider dialog.
            mAccessEnabler.checkPreauthorizedResources(resourceIds);
        }else {
            AdobeLog.e(S_LOG_TAG, "+checkAuthorized:[ERROR]");
            onError(listener, AdobeFailedSupporter.AdobeError.INIT_ERROR);
        }
    }

    /**
     * get the provider saved in adobe account library.
     * @param listener the listener to listen the result.
     */
    @Deprecated
    @Override
    public void getSelectedProvider(AdobeListenerGetProvider listener) {
        AdobeLog.i(S_LOG_TAG, "+getSelectedProvider");
        registerListener(listener, null);
        if (mAccessEnabler!=null) {
            mAccessEnabler.getSelectedProvider();
        }else {
            AdobeLog.e(S_LOG_TAG, "+getSelectedProvide:[ERROR]");
            onError(listener, AdobeFailedSupporter.AdobeError.INIT_ERROR);
        }
    }

    /**
     * Runs the validation as a task rather than through the enabler, and stores the task as the
     * action so cancel can stop it later.
     */
    @Override
    public void validateToken(String token, ResourceInfo resourceInfo, ValidateMVPDTokenListener listener) {
        AdobeLog.i(S_LOG_TAG, "+validateToken:[token:"+token+"][resourceInfo:"+resourceInfo+"][listener:"+listener+"]");

        if (mAdobePassConfiger!=null) {
            // The server address comes from the stored configuration, which exists only if init
            // got past the enabled check.
            ValidateMVPDTokenTask validateMVPDTokenTask = createValidateTokenTask(mAdobePassConfiger.getLocValidateTokenServer(), token, listener, resourceInfo);
            registerListener(listener, validateMVPDTokenTask);
            validateMVPDTokenTask.execute();
        }else {
            AdobeLog.e(S_LOG_TAG, "+validateToken: mAdobePassConfiger -> null");
            // Still registers the listener even on this failure path; this also clears any stored
            // action and login runner.
            registerListener(listener, null);
            if (listener != null){
                AdobeLog.d(S_LOG_TAG, ValidateMVPDTokenListener.class, listener, "onValidateTokenFailed(error:"+ AdobeFailedSupporter.AdobeError.INIT_ERROR+")(responce:"+null+")");
                // The second argument is the response, which is null because no request was made.
                listener.onValidateTokenFailed(AdobeFailedSupporter.AdobeError.INIT_ERROR, null);
            }
        }

    }

    @Override
    public void reset(AdobeListenerReset listener){
        AdobeLog.i(S_LOG_TAG, "+reset");
        // cancel runs first so a pending token task is stopped and the old listener dropped before
        // the reset listener is registered.
        cancel();
        registerListener(listener, null);
        if (mAccessEnabler!=null) {
            // Clearing the selected provider is the only enabler call here; the reset listener's
            // result, if any, comes through the handler.
            mAccessEnabler.setSelectedProvider(null);
        }
        // Explicitly clears the action and login runner that registerListener has just set for the
        // reset listener.
        mHandler.setActionInfo(null);
        mHandler.setLoginSuccessRunner(null);
    }

    @Override
    public void cancel(){
        AdobeLog.i(S_LOG_TAG, "+cancel");
        // Only a ValidateMVPDTokenTask action is actively cancelled; other actions, such as the
        // dialog shower, are simply dropped by unRegisterListener.
        Object action = mHandler.getActionInfo();

        if (action != null && action instanceof ValidateMVPDTokenTask) {
            ((ValidateMVPDTokenTask)action).cancel(true);
        }

        unRegisterListener();
    }

    /**
     * Unwraps LocalFatInitListener so callers see the listener they passed to init, not the
     * internal wrapper.
     */
    public AdobeListenerSupporter getListener(){
        AdobeListenerSupporter listener = mHandler.getListener();
        if (listener!=null&&listener instanceof LocalFatInitListener){
            AdobeLog.i(S_LOG_TAG, "getListener[listener:"+((LocalFatInitListener)listener).getInitListener()+"]");
            listener = ((LocalFatInitListener)listener).getInitListener();
        }else {
            AdobeLog.i(S_LOG_TAG, "getListener[listener:"+listener+"]");
        }
        return listener;
    }

    /**
     * Stores both values on the handler and picks the login-success runner by listener type: login
     * listeners, including getAuthorization listeners, get the token-fetching runner, and all
     * others get null.
     */
    protected void registerListener(AdobeListenerSupporter listener, Object action){
        AdobeLog.i(S_LOG_TAG, "setListenerToHandler[listener:"+listener+"][action:"+action);
        if (mHandler == null) {
            return;
        }
        mHandler.setListener(listener);
        mHandler.setActionInfo(action);
        if (listener instanceof AdobeListenerLogin) {
            AdobeLog.i(S_LOG_TAG, "Login functuon, set LoginSuccessRunner");
            AdobeLog.i(S_LOG_TAG, "setLoginSuccessRunner(login fucntion)["+getLoginWebSuccessRunner()+"]");
            mHandler.setLoginSuccessRunner(getLoginWebSuccessRunner());
        }else {
            AdobeLog.i(S_LOG_TAG, "Not login functuon, set LoginSuccessRunner to null.");
            AdobeLog.i(S_LOG_TAG, "setLoginSuccessRunner(login fucntion)["+null+"]");
            mHandler.setLoginSuccessRunner(null);
        }

    }

    /**
     * Passing null for both values also clears the login-success runner, since null is not a login
     * listener.
     */
    protected void unRegisterListener(){
        registerListener(null, null);
    }

    /**
     * Forwards every callback to the wrapped listener and, on login success only, then runs the
     * callback; getAuthorization uses it to start the authorization check after login.
     */
    private class LocalFatAdobeListenerLogin implements AdobeListenerLogin {

        private final AdobeListenerLogin loginListener;
        private final Runnable callback;

        public LocalFatAdobeListenerLogin(AdobeListenerLogin listener, Runnable callback){
            this.loginListener = listener;
            this.callback = callback;
        }

        @Override
        public WebView displayWebView() {
            return loginListener.displayWebView();
        }

        @Override
        public void displayProviderDialog(ArrayList<NLMvpd> mvpdList, ProviderDialogSupport displayer) {
            loginListener.displayProviderDialog(mvpdList, displayer);
        }

        @Override
        public AdobePassWebViewClient getWebViewClient() {
            return loginListener.getWebViewClient();
        }

        @Override
        public void onLoginSuccess() {
            loginListener.onLoginSuccess();
            // Runs after the wrapped listener's own onLoginSuccess, so that listener sees login
            // success before onCheckAuthorizationStart.
            callback.run();
        }

        @Override
        public void onLoginFailed(AdobeFailedSupporter.AdobeError error) {
            loginListener.onLoginFailed(error);
        }
    }

    private class LocalFatInitListener implements AdobeListenerInit{
        private AdobeListenerInit initListener;
        public LocalFatInitListener(AdobeListenerInit initListener){
            this.initListener = initListener;
            AdobeLog.i(S_LOG_TAG, "LocalInitListener->create initListener:["+ initListener+"]");
        }

        public AdobeListenerInit getInitListener(){
            return initListener;
        }

        @Override
        public void onSuccess() {
            AdobeLog.i(S_LOG_TAG, "LocalInitListener->onSuccess");
            AdobeLog.i(S_LOG_TAG, "LocalInitListener->onSuccessmIsInitialized->"+"true"+"]");
            // The flag is set before the login-status check, so isInitialized is true while the
            // caller's onSuccess is still pending.
            mIsInitialized = true;

            AdobeLog.d(S_LOG_TAG, AdobeListenerInit.class, initListener, "onSuccess");
            // This replaces the handler's listener with the status-check listener; the caller's
            // onSuccess is called from success() only after that check replies.
            checkAdobePassLoginStatus();
        }

        @Override
        public void onFailed(AdobeFailedSupporter.AdobeError error) {
            AdobeLog.i(S_LOG_TAG, "LocalInitListener->onFailed:["+error+"]");
            AdobeLog.i(S_LOG_TAG, "LocalInitListener->onFailed:["+"mIsInitialized->"+"false"+"]");
            mIsInitialized = false;
            failed(error);
        }

        /**
         * Unregisters the status-check listener before notifying the caller, so a request the
         * caller makes inside onSuccess is not overwritten by this cleanup.
         */
        private void success(){
            unRegisterListener();

            if (initListener!=null) {
                initListener.onSuccess();
            }
        }

        private void failed(AdobeFailedSupporter.AdobeError error){
            // The disabled, no-enabler and config-error paths fail before any handler exists.
            if (mHandler != null) {
                unRegisterListener();
            }

            if (initListener!=null) {
                initListener.onFailed(error);
            }
        }

        /**
         * just do checkLoginStatus from adobe pass.
         */
        private void checkAdobePassLoginStatus(){
            // Both outcomes call success(): a failed status check still counts as successful init,
            // because it only refreshes the login state.
            checkLoginStats(new AdobeListenerCheckLoginStatus() {
                @Override
                public void onSuccess() {
                    success();
                }

                @Override
                public void onFailed(AdobeFailedSupporter.AdobeError error) {
                    success();
                }
            });
        }
    }

    /**
     * Used by registerListener for login listeners; when run, it asks the enabler for an
     * authentication token and does nothing if there is no enabler.
     */
    protected Runnable getLoginWebSuccessRunner(){
        AdobeLog.i(S_LOG_TAG, "getLoginWebSuccessRunner()");
        return new Runnable() {
            @Override
            public void run() {
                AccessEnabler accessEnabler = getAccessEnabler();
                if (accessEnabler!=null){
                    accessEnabler.getAuthenticationToken();
                }
            }
        };
    }

    /**
     * Overridable so subclasses can supply their own task; the returned task is executed at once
     * by validateToken.
     */
    protected ValidateMVPDTokenTask createValidateTokenTask(String locServer, String token, ValidateMVPDTokenListener listener, ResourceInfo info){
        AdobeLog.i(S_LOG_TAG, "CreateValidateTokenTask()");
        return new ValidateMVPDTokenTask(locServer, token, listener, info);
    }

    protected AdobeListenerLogin.ProviderDialogSupport getDialogShower(){
        AdobeLog.i(S_LOG_TAG, "getDialogShower()");
        return new AdobeListenerLogin.ProviderDialogSupport() {
            @Override
            public void setProvider(NLMvpd mvpd) {
                AdobeLog.i(S_LOG_TAG, "setProvider["+mvpd+"]");
                setProviderToAdobe(mvpd);
            }
        };
    }

    /**
     * Without an enabler, the INIT_ERROR goes to whichever listener the handler currently holds,
     * since no listener is passed in.
     */
    protected void setProviderToAdobe(NLMvpd mvpd){
        AdobeLog.i(S_LOG_TAG, "setProviderToAdobe["+mvpd+"]");
        if (mAccessEnabler!=null) {
            mAccessEnabler.setSelectedProvider(mvpd == null? null :mvpd.getId());
        }else {
            AdobeLog.e(S_LOG_TAG, "mAccessEnabler -> null");
            onError();
        }
    }

    private void onError(){
        onError(AdobeFailedSupporter.AdobeError.INIT_ERROR);
    }

    /**
     * Unregisters before calling back, so the listener can start a new request from its failure
     * method without that registration being cleared. The branches are checked in order, so a
     * listener that is both an AdobeFailedSupporter and a login listener gets onFailed only.
     */
    private void onError(AdobeListenerSupporter listener, AdobeFailedSupporter.AdobeError error){
        unRegisterListener();
        AdobeLog.i(S_LOG_TAG, "onError:["+error+"]");

        if (listener == null) {
            AdobeLog.e(S_LOG_TAG, "listener -> null");
        }else if (listener instanceof AdobeFailedSupporter){
            AdobeLog.d(S_LOG_TAG, AdobeFailedSupporter.class, listener, "onFailed(error:"+ error+")");
            ((AdobeFailedSupporter) listener).onFailed(error);
        }else if (listener instanceof AdobeListenerCheckAuthorization){
            AdobeLog.d(S_LOG_TAG, AdobeListenerCheckAuthorization.class, listener, "onCheckAuthZFailed(error:"+ error+")");
            ((AdobeListenerCheckAuthorization) listener).onCheckAuthorizationFailed(error);
        }else if (listener instanceof AdobeListenerLogin) {
            AdobeLog.d(S_LOG_TAG, AdobeListenerLogin.class, listener, "onLoginFailed(error:"+ error+")");
            ((AdobeListenerLogin) listener).onLoginFailed(error);
        }
    }

    private void onError(AdobeFailedSupporter.AdobeError error){
        AdobeLog.i(S_LOG_TAG, "onError:["+error+"]");
        // The listener is read before the two-argument overload unregisters it; reversing these
        // steps would always find null.
        AdobeListenerSupporter listener = mHandler.getListener();
        onError(listener, error);
    }

    public NLMvpd getCurrentMvpd(){
        // Reads from the enabler's static context, not mAccessEnabler, so it works only once the
        // library has set up that context.
        String mvpd = AccessEnabler.getContext().storageManager.getCurrentMvpdId();
        Mvpd nativeMvpd = AccessEnabler.getContext().requestor.getMvpd(mvpd);
        // Returns null when the stored id matches no MVPD of the requestor; otherwise
        // mAdobePassConfiger must be set, or this throws.
        NLMvpd nlMvpd = nativeMvpd == null? null : new NLMvpd(nativeMvpd, mAdobePassConfiger.getLocMVPDImgServer());
        return nlMvpd;
    }

    /**
     * get the id of the currently selected MVPD.
     */
    public String getCurrentMvpdId(){
        return AccessEnabler.getContext().storageManager.getCurrentMvpdId();
    }

    /**
     * get the MVPDs filtered by the configured white list.
     */
    public ArrayList<NLMvpd> getSupportMvpdList(){
        // Null configuration values are passed through rather than rejected, so how a missing
        // white list is treated is decided by convertToNLMvpds.
        return AccessEnablerHandler.convertToNLMvpds(
                AccessEnabler.getContext().requestor.getMvpds(),
                mAdobePassConfiger==null? null:mAdobePassConfiger.getMvpdWhiteList(),
                mAdobePassConfiger==null? null:mAdobePassConfiger.getLocMVPDImgServer());
    }

    /**
     * get MVPD from adobe pass server.
     */
    public ArrayList<Mvpd> getMvpdList(){
        // Unlike getSupportMvpdList, this returns the requestor's MVPDs without the white list and
        // without wrapping them as NLMvpd.
        ArrayList<Mvpd> providers = AccessEnabler.getContext().requestor.getMvpds();
        return providers;
    }

}
