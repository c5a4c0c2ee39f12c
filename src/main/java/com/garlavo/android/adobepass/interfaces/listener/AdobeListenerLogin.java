/*
 * Login callback that, besides success and failure, makes the implementer supply the UI the flow
 * needs: a provider selection dialog, a WebView and its client.
 */
package com.garlavo.android.adobepass.interfaces.listener;

import android.webkit.WebView;

import com.garlavo.android.adobepass.bean.NLMvpd;
import com.garlavo.android.adobepass.componet.AdobePassWebViewClient;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeFailedSupporter;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeListenerSupporter;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeLoginErrorSupporter;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeWebViewSupporter;

import java.util.ArrayList;

public interface AdobeListenerLogin extends AdobeWebViewSupporter, AdobeLoginErrorSupporter, AdobeListenerSupporter {

    void onLoginSuccess();

    void onLoginFailed(AdobeFailedSupporter.AdobeError error);

    /**
     * Channel through which the user's choice of provider is handed back.
     */
    interface ProviderDialogSupport {
        void setProvider(NLMvpd mvpd);
    }

    /**
     * The implementer shows the providers and passes the chosen one back by calling setProvider on
     * the given dialog.
     */
    void displayProviderDialog(ArrayList<NLMvpd> providers, ProviderDialogSupport dialog);

    WebView displayWebView();

    AdobePassWebViewClient getWebViewClient();
}
