/*
 * Adapts the shared Adobe Pass account to this app: a lazily created singleton is initialized with
 * the application context and configuration, and its handler runs on the main looper. The handler
 * swaps in its own delegate partner by reflection, and that partner supplies the login web view
 * client, preferring one from a login listener and otherwise using a client that cancels on SSL
 * errors. The stored login success runner is attached to whichever client is returned.
 */
package com.garlavo.android.pivottv.account.adobepass;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.garlavo.android.adobepass.AccessEnablerHandler;
import com.garlavo.android.adobepass.BaseAdobePassAccount;
import com.garlavo.android.adobepass.bean.AdobePassConfigration;
import com.garlavo.android.adobepass.componet.AdobePassWebViewClient;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerInit;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerLogin;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeWebViewSupporter;
import com.garlavo.android.adobepass.util.AdobeLog;
import com.garlavo.android.pivottv.K;
import com.garlavo.android.pivottv.ui.activity.AdobePassActivity;
import com.garlavo.common.application.extra.Extras;

import java.lang.reflect.Field;

public class PivotAdobeAccount extends BaseAdobePassAccount {

    private static final String LOG_TAG = "AdobePassAccount";

    private static PivotAdobeAccount sAccount;

    private static Context sAppContext;

    public static final String ACTION_LOOUT_OUT = "PivotAdobeAccount.ACTION_LOOUT_OUT";

    /**
     * A null config throws NullPointerException before anything is stored; otherwise sAppContext
     * is set ahead of init, since getHandler reads it to build the handler.
     */
    public static void initAdobepass(Application appContext, AdobePassConfigration config, AdobeListenerInit initListener) {
        if (config != null) {
            final PivotAdobeAccount adobe = PivotAdobeAccount.getInstance();
            sAppContext = appContext;
            adobe.init(appContext, config, initListener);
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * Creates the instance on first use and logs both the creation and every lookup.
     */
    public static PivotAdobeAccount getInstance() {
        if (sAccount == null) {
            synchronized (PivotAdobeAccount.class) {
                AdobeLog.i(LOG_TAG, "Create AdobePassAccount instance.");
                sAccount = new PivotAdobeAccount();
            }
        }
        AdobeLog.i(LOG_TAG, "getInstance:" + sAccount);
        return sAccount;
    }

    /**
     * A null activity starts nothing; isFromSplash travels as the IS_FROM_SPLASH extra, and the
     * session-timeout dialog passes false.
     */
    public static void toAdobeLoginActivity(Activity activity, boolean isFromSplash) {
        if (activity != null) {
            final Intent intent = new Intent(activity, AdobePassActivity.class);
            intent.putExtra(Extras.key(K.ADOBEPASS.IS_FROM_SPLASH), isFromSplash);
            activity.startActivity(intent);
        }
    }

    protected PivotAdobeAccount() {
    }

    /**
     * Creates the AccessEnablerHandler on the main looper and sets its
     * configration.
     */
    @Override
    protected AccessEnablerHandler getHandler(AdobePassConfigration config) {
        final AccessEnablerHandler handler = new PivotAccessEnablerHandler(sAppContext, Looper.getMainLooper());
        handler.setConfigration(config);
        return handler;
    }


    private class PivotAccessEnablerHandler extends com.garlavo.android.adobepass.AccessEnablerHandler {

        private Runnable mLoginSuccessRunner;

        public PivotAccessEnablerHandler(Context appContext) {
            super(appContext);
        }

        public PivotAccessEnablerHandler(Context appContext, Handler.Callback Callback) {
            super(appContext, Callback);
        }

        public PivotAccessEnablerHandler(Context appContext, Looper looper, Handler.Callback Callback) {
            super(appContext, looper, Callback);
        }

        public PivotAccessEnablerHandler(Context appContext, Looper looper) {
            super(appContext, looper);
        }

        @Override
        public void setLoginSuccessRunner(Runnable loginSuccessRunner) {
            super.setLoginSuccessRunner(loginSuccessRunner);
            // A copy is kept here so the partner class below can hand it to each web view client
            // it returns.
            mLoginSuccessRunner = loginSuccessRunner;
        }

        // Replaces the superclass's private partner so the web view client below is used.
        @Override
        protected void initDetegatePartner() {
            // Writes a PivotDeletgatePartner into the superclass field named mPartner; if that
            // field is missing or cannot be set, the superclass's own partner setup runs instead,
            // so the default web view client path is used.
            try {
                Field field = getClass().getSuperclass().getDeclaredField("mPartner");
                field.setAccessible(true);
                field.set(this, new PivotDeletgatePartner());
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
                super.initDetegatePartner();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                super.initDetegatePartner();
            }
        }

        private class FixedWebViewClient extends AdobePassWebViewClient {
            public FixedWebViewClient(Runnable logoutCleaner) {
                super(logoutCleaner);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling makes the web view abandon any page with a certificate error instead
                // of loading it.
                handler.cancel();
            }
        }

        private class PivotDeletgatePartner extends AccessEnablerHandler.MyDeletgatePartner {
            @Override
            protected AdobePassWebViewClient getWebViewClient(AdobeWebViewSupporter listener, Runnable logoutCleaner) {
                // A client from an AdobeListenerLogin listener wins; for other or null listeners,
                // or when that listener returns null, a FixedWebViewClient is made with the given
                // logout cleaner. Either way the listener and the stored success runner are set on
                // it, so login success is reported through the runner passed to
                // setLoginSuccessRunner.
                AdobePassWebViewClient webViewClient = null;
                if (listener != null && listener instanceof AdobeListenerLogin) {
                    webViewClient = listener == null ? null : ((AdobeListenerLogin) listener).getWebViewClient();
                }
                if (webViewClient == null) {
                    webViewClient = new FixedWebViewClient(logoutCleaner);
                }
                webViewClient.setListener(listener);
                webViewClient.setSuccessRunner(mLoginSuccessRunner);
                return webViewClient;
            }
        }
    }
}
