/*
 * Tablet variant that shows the take-action page in a WebView. The WebView is set up and loaded
 * with the current URL once the base class has started its refresh machinery. Each refresh
 * broadcast then reloads the page only if the URL changed and passes the URL to an optional
 * TakeActionRefreshable listener.
 */
package com.garlavo.android.pivottv.ui.fragment.live;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.assist.PivotWebViewClient;
import com.garlavo.android.pivottv.util.AssistUtil;
import com.garlavo.common.util.StringUtil;

public class WatchLiveFragmentTablet extends WatchLiveFragmentBase {
    private WebView mWebView;
    private String mCurrentUrl;
    private TakeActionRefreshable mTakeActionRefresh;

    @Override
    protected int getLayout() {
        return R.layout.fragment_watch_live_tablet;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // Passing null makes loadWebView fall back to AssistUtil's current URL.
        setDataToUI();
    }

    private void setDataToUI() {
        loadWebView(null);
    }


    private void loadWebView(String url) {
        // A null URL comes from the broadcast sent when the schedule task finishes, and is
        // replaced by AssistUtil's current value.
        if (url == null) {
            url = AssistUtil.getTakeActionUrl();
        }
        if (!StringUtil.isBlankSpace(url)) {
            // The comparison with mCurrentUrl keeps the two-second refresh broadcasts from
            // reloading an unchanged page.
            if (mWebView != null && !url.equals(mCurrentUrl)) {
                mCurrentUrl = url;
                mWebView.loadUrl(mCurrentUrl);
            }
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void initView(View view) {
        mWebView = (WebView) view.findViewById(R.id.fragment_watch_live_web_view);
        // Reset with each new view, so the first URL loaded into a fresh WebView is never skipped
        // as unchanged.
        mCurrentUrl = null;
        mWebView.setBackgroundColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setSaveFormData(false);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.setWebViewClient(new PivotWebViewClient(getView().
                findViewById(R.id.fragment_watch_live_web_progress_bar)));
    }


    public void setTakeActionRefresh(TakeActionRefreshable takeActionRefresh) {
        mTakeActionRefresh = takeActionRefresh;
    }

    @Override
    protected void refreshTakeActionData(String url) {
        loadWebView(url);
        if (mTakeActionRefresh != null) {
            // The listener is called on every refresh with terminated set to true and the raw URL,
            // even when the page was not reloaded or the URL is null.
            mTakeActionRefresh.refreshTakeAction(true, url);
        }
    }
}
