/*
 * Shows a dialog with a WebView where the user signs in to Twitter, and passes the outcome to a
 * caller-supplied listener. Once the activity exists, the view is configured and the fragment
 * registers itself with the shared TwitterAccount. The account then drives the fragment through
 * callbacks: first the page URLs to load, then success, failure or cancel. Each outcome informs
 * the listener and closes the dialog, and closing clears any login that was not completed.
 */
package com.garlavo.android.pivottv.ui.fragment.popup;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.account.twitter.TwitterAccount;
import com.garlavo.android.pivottv.account.twitter.listener.TwitterLoginListener;
import com.garlavo.android.pivottv.account.twitter.listener.TwitterLogoutListener;
import com.garlavo.android.pivottv.assist.PivotWebViewClient;
import com.garlavo.common.application.Log;
import com.garlavo.common.widget.ToastManager;

public class TwitterLoginFragment extends BasePivotDialogFragment implements TwitterAccount.TwitterLoginFullListener
{

    private WebView mWebView;

    private TextView mViewTitle;

    private TwitterLoginListener mListener;

    private TwitterAccount mTwitterAccount;

    /**
     * The listener is only stored in a field, not in the arguments Bundle.
     */
    public static TwitterLoginFragment createInstance(TwitterLoginListener listener) {
        TwitterLoginFragment fragment = new TwitterLoginFragment();
        fragment.setListener(listener);
        return fragment;
    }

    public void setListener(TwitterLoginListener listener){
        mListener = listener;
    }

    /**
     * By this point the view has been created, so getView() returns the inflated layout that
     * initWebView searches by id.
     */
    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        mViewTitle = (TextView) getView().findViewById(R.id.NavBar_Title);
        mViewTitle.setText("Login");
        mWebView = (WebView) getView().findViewById(R.id.web_view);
        mWebView.setBackgroundColor(Color.argb(255, 255, 255, 255));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setSaveFormData(false);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);

        // Registers this fragment as the callback target; the account answers through
        // onTwitterWebViewAction and the login result methods below.
        mTwitterAccount = TwitterAccount.getInstance();
        mTwitterAccount.getAuthtication(this);

        mWebView.setWebViewClient(new PivotWebViewClient(mTwitterAccount, getView().findViewById(R.id.NavBar_Panel)));
    }

    @Override
    public void onTwitterLoginSuccess() {
        // Callbacks are ignored unless the dialog is showing, so a result that arrives after
        // dismissal neither shows a toast nor notifies the listener again.
        if(isVisible()) {
            ToastManager.show(getString(R.string.TWITTER_LOGIN_SUCCESS), Toast.LENGTH_SHORT);
            if (null != mListener)
                mListener.onTwitterLoginSuccess();
            dismiss();
        }
    }
    @Override
    public void onTwitterLoginFaild(final String errorCode) {
        if(isVisible()) {
            Log.i("TWITTER_ERROR", errorCode);
            // Two network-error prefixes get a specific connection message, and every other code
            // gets the generic failure string; the raw code still goes to the listener either way.
            if (errorCode.startsWith("failed to connect to")
                    || errorCode.startsWith("Transport endpoint is not connected"))
                ToastManager.show("Failed to connect to Twitter server.",
                        Toast.LENGTH_SHORT);
            else
                ToastManager.show(getString(R.string.TWITTER_LOGIN_FAILED), Toast.LENGTH_SHORT);

            if (null != mListener)
                mListener.onTwitterLoginFaild(errorCode);
            dismiss();
        }
    }
    @Override
    public void onTwitterWebViewAction(String mURL) {
        // Loads each URL the account asks for, but only while the dialog is visible.
        if(isVisible())
            mWebView.loadUrl(mURL);
    }
    @Override
    public void onTwitterLoginCancel() {
        if(isVisible()) {
            if (null != mListener)
                mListener.onTwitterLoginCancel();
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // Closing without a finished login logs out, which drops any partial session state; the
        // logout result is ignored.
        if (!mTwitterAccount.isLoginTwitter())
            mTwitterAccount.logout(new TwitterLogoutListener() {
                @Override
                public void onTwitterLogoutSuccess() {

                }
            });

        super.dismiss();
    }

    @Override
    protected String getPageName() {
        return null;
    }

    /**
     * Layout whose NavBar_Title, web_view and NavBar_Panel views are looked up in initWebView.
     */
    @Override
    protected int getLayout() {
        return R.layout.page_webview;
    }

    @Override
    public void onDestroyView() {
        // Notifies the listener on every view teardown, however the dialog was closed, before the
        // base class tears the view down.
        onLoginFragmentDismiss();
        super.onDestroyView();
    }

    @Override
    public void onLoginFragmentDismiss() {
        if (mListener != null) {
            mListener.onLoginFragmentDismiss();
        }
    }
}
