/*
 * WebViewClient for the pass login and logout pages. shouldOverrideUrlLoading watches for the
 * AccessEnabler redirect URL. On that URL, a login listener triggers the success runnable, and a
 * logout listener gets the logout cleaner and then its onSuccess. In any other case the WebView
 * loads the URL normally. Callers supply the listener and runnables through the constructor and
 * setters before the page reaches the redirect. SSL errors cancel the load, and page start and
 * finish are only logged.
 */
package com.garlavo.android.adobepass.componet;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adobe.adobepass.accessenabler.api.AccessEnabler;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerLogin;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerLogout;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeWebViewSupporter;
import com.garlavo.android.adobepass.util.AdobeLog;

import java.net.URLDecoder;

public class AdobePassWebViewClient extends WebViewClient {
	private static final String S_LOG_TAG = "AdobePassWebViewClient";

	private Runnable mSuccessRunner;
	private AdobeWebViewSupporter mListener;

	private Runnable mLogoutCleaner;

	public AdobePassWebViewClient() {
	}

	public AdobePassWebViewClient(Runnable logoutCleaner) {
		mLogoutCleaner = logoutCleaner;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		AdobeLog.d(S_LOG_TAG, "Loading URL: " + url);
		// The constant is URL-decoded before an exact string comparison, so any extra query text
		// on the URL prevents a match.
		if (url.equals(URLDecoder.decode(AccessEnabler.ADOBEPASS_REDIRECT_URL))) {
			// Returning true stops the WebView from loading the redirect itself; a listener that
			// is neither kind falls back to normal loading.
			if (mListener instanceof AdobeListenerLogin) {
				getToken();
			} else if (mListener instanceof AdobeListenerLogout) {
				onSuccess();
			} else {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Does nothing if setSuccessRunner was never called.
	 */
	private void getToken() {
		if (mSuccessRunner != null) {
			mSuccessRunner.run();
		}
	}

	public AdobeWebViewSupporter getListener() {
		return mListener;
	}

	public void setListener(AdobeWebViewSupporter listener) {
		this.mListener = listener;
	}

	public void setSuccessRunner(Runnable successRunner) {
		this.mSuccessRunner = successRunner;
	}

	/**
	 * A no-op unless the listener is a logout listener; the cleaner runs before the callback, so
	 * the listener sees state that has already been cleaned.
	 */
	public void onSuccess() {
		if (mListener != null && mListener instanceof AdobeListenerLogout) {
			cleanerLogoutListener();
			AdobeLog.d(S_LOG_TAG, AdobeListenerLogout.class, mListener, "onSuccess");
			((AdobeListenerLogout) mListener).onSuccess();
		}
	}

	private void cleanerLogoutListener() {
		if (mLogoutCleaner != null) {
			mLogoutCleaner.run();
		}
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		AdobeLog.d(S_LOG_TAG, "SSL certificate error, cancelling load.");
		// cancel stops the page load instead of proceeding past the certificate error.
		handler.cancel();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		AdobeLog.d(S_LOG_TAG, description);
		AdobeLog.d(S_LOG_TAG, failingUrl);

		super.onReceivedError(view, errorCode, description, failingUrl);
		onSuccess();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		AdobeLog.d(S_LOG_TAG, "Page started: " + url);
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		AdobeLog.d(S_LOG_TAG, "Page loaded: " + url);
		super.onPageFinished(view, url);
	}
}
