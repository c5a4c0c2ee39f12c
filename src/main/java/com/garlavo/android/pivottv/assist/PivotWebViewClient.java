/*
 * Drives a progress view from the WebView's page events and can let a TwitterAccount vet every
 * navigation. Both shouldOverrideUrlLoading forms end in the string one, so either callback gives
 * the same answer.
 */
package com.garlavo.android.pivottv.assist;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garlavo.android.pivottv.account.twitter.TwitterAccount;

/**
 * Shows the progress view while a page loads. With a Twitter account, every URL the page goes to
 * is handed to TwitterAccount.actionForRequestURL first; the sign-in callback URL is taken by the
 * account and not loaded.
 */
public class PivotWebViewClient extends WebViewClient {

    /**
     * Null when built with the one-argument constructor; then no URL is ever intercepted.
     */
    private final TwitterAccount mAccount;

    private final View mProgressView;

    public PivotWebViewClient(View progressView) {
        this(null, progressView);
    }

    public PivotWebViewClient(TwitterAccount account, View progressView) {
        mAccount = account;
        mProgressView = progressView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // True stops the WebView loading the URL. That happens only when an account is set and
        // actionForRequestURL answers false. With an account set, false gives true and the load is
        // blocked, while true gives false and the page loads.
        return mAccount != null && !mAccount.actionForRequestURL(url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        setProgressVisible(true);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        setProgressVisible(false);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Only a main-frame error ends the page. A failed image or script inside the page leaves
        // the progress view for onPageFinished to hide.
        if (request.isForMainFrame()) {
            setProgressVisible(false);
        }
    }

    private void setProgressVisible(boolean visible) {
        // The progress view is optional; without one, the page events only reach the superclass.
        if (mProgressView != null) {
            mProgressView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
