/*
 * Keeps one process-wide account object, created on first request, and initializes it through the
 * inherited init with a context, configuration and optional listener.
 */
package com.garlavo.android.adobepass;

import android.content.Context;

import com.garlavo.android.adobepass.bean.AdobePassConfigration;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerInit;
import com.garlavo.android.adobepass.util.AdobeLog;

public class AdobePassAccount extends BaseAdobePassAccount {

    private static final String S_LOG_TAG = "AdobePassAccount";

    private static AdobePassAccount sAccount;

    protected AdobePassAccount() {
        super();
    }

    public static void initAdobepass(Context context, AdobePassConfigration config) {
        initAdobepass(context, config, null);
    }

    public static void initAdobepass(final Context context, final AdobePassConfigration config,
                                     final AdobeListenerInit initLListener) {
        // A null configuration is rejected before any instance is created or initialized.
        if(config == null){
            throw new NullPointerException();
        }
        AdobePassAccount adobe = getInstance();
        adobe.init(context, config, initLListener);
    }

    public static AdobePassAccount getInstance() {
        // Created on the first call and reused afterwards, so each initAdobepass call runs init
        // again on the same object.
        if (sAccount == null) {

            synchronized (AdobePassAccount.class) {
                AdobeLog.i(S_LOG_TAG, "Create AdobePassAccount instance.");
                sAccount = new AdobePassAccount();
            }
        }
        AdobeLog.i(S_LOG_TAG, "getInstance:" + sAccount);
        return sAccount;
    }
}
