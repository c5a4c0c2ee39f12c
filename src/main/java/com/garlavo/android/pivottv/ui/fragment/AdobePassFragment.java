/*
 * Drives the pay-TV provider sign-in screen. It starts a login on the shared account object, fills
 * a provider grid when the flow offers providers, and switches to an embedded WebView when the
 * flow needs a page. Results come back through the login listener: success finishes the host
 * activity, and failure shows a message, finishes the activity and may first log out and restart.
 * showSelectProvider and showWebView each make one of the two panels visible and hide the other,
 * recording page analytics as they switch. Pressing back on the web panel logs out and starts the
 * login again from the provider list.
 */
package com.garlavo.android.pivottv.ui.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garlavo.android.adobepass.bean.NLMvpd;
import com.garlavo.android.adobepass.componet.AdobePassWebViewClient;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerLogin;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerLogout;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeFailedSupporter;
import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.account.adobepass.PivotAdobeAccount;
import com.garlavo.android.pivottv.ui.fragment.popup.LoadingDialog;
import com.garlavo.android.pivottv.util.DeviceUtil;
import com.garlavo.android.pivottv.util.FeedUtil;
import com.garlavo.android.pivottv.util.GaaUtil;
import com.garlavo.common.widget.ToastManager;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.ArrayList;

public class AdobePassFragment extends BasePivotFragment implements View.OnClickListener {

    private ImageView mCloseBtn;

    private PivotAdobeAccount mAdobeAccount;

    private LinearLayout mSelectProvider;
    private FrameLayout mWebViewContainer;
    private RelativeLayout mWebViewContent;
    private ProgressBar mWebViewProgressBar;
    /**
     * Created on the first request from the login listener and reused by later logins; the
     * no-provider page builds its own client instead.
     */
    private PivotAdobePassWebViewClient mWebViewClient;
    private GridView mProviderGrid;
    private Button mNoProvider;
    /**
     * Holds the adapter for the provider list last shown, so a grid tap maps its position to that
     * list.
     */
    private ProviderAdapter mAdapter;

    private View mHavePreviewAccountBtn;

    /**
     * Set from the host activity in onAttach and cleared in onDetach, so the preview button does
     * nothing while the fragment is detached.
     */
    private OnTabToPreviewAccountListener mPreviewLoginBtnListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shared account object; every login, cancel and logout in this screen goes through it.
        mAdobeAccount = PivotAdobeAccount.getInstance();
        View view = getView();
        mCloseBtn = (ImageView) view.findViewById(R.id.fragment_adobe_pass_close_btn);
        if (mCloseBtn != null) {
            mCloseBtn.setOnClickListener(this);
        }
        mSelectProvider = (LinearLayout) view.findViewById(R.id.select_provider);
        mProviderGrid = (GridView) view.findViewById(R.id.provider_grid);
        mWebViewContent = (RelativeLayout) view.findViewById(R.id.webview_content);
        mWebViewContainer = (FrameLayout) view.findViewById(R.id.webview_container);
        mWebViewProgressBar = (ProgressBar) view.findViewById(R.id.webview_progress);
        mNoProvider = (Button) view.findViewById(R.id.no_provider_btn);
        // Lets a user without a listed provider open the configured other-provider page directly.
        mNoProvider.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                openNoProviderWebView();
            }
        });
        mHavePreviewAccountBtn = view.findViewById(R.id.have_preview_account_btn);
        mHavePreviewAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (mPreviewLoginBtnListener != null) {
                    mPreviewLoginBtnListener.onTabToPreviewLoginPage();
                }
            }
        });

        // Starts the flow only after every view is bound, because the login callbacks use the
        // grid, the container and the progress bar.
        doLogin();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnTabToPreviewAccountListener, otherwise this cast
        // throws ClassCastException.
        mPreviewLoginBtnListener = (OnTabToPreviewAccountListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mPreviewLoginBtnListener = null;
    }

    private void showSelectProvider() {
        // Closes the previous page record before opening the new one, so a panel switch counts as
        // leaving one page and entering another.
        GaaUtil.trackPageClosed(getActivity());
        GaaUtil.trackPageViewed(getActivity(), "MVPD");

        if (mWebViewContent != null) {
            mWebViewContent.setVisibility(View.GONE);
        }
        if (mSelectProvider != null) {
            mSelectProvider.setVisibility(View.VISIBLE);
        }
    }

    private void showWebView() {
        GaaUtil.trackPageClosed(getActivity());
        GaaUtil.trackPageViewed(getActivity(), "Login");

        if (mWebViewContent != null) {
            mWebViewContent.setVisibility(View.VISIBLE);
        }
        if (mSelectProvider != null) {
            mSelectProvider.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onBackPressed() {
        // On the web panel, back returns to the provider list and restarts the login after a
        // logout, and true stops the activity from also handling it; on the list it returns false.
        if (mWebViewContent.getVisibility() == View.VISIBLE){
            showSelectProvider();
            refreshProvider();
            return true;
        }
        return false;
    }

    private void refreshProvider() {
        clearLoginStats();
    }

    private void clearLoginStats() {
        // A loading dialog covers the screen until logout answers; both callbacks dismiss it, but
        // only while the fragment is still added.
        final DialogFragment progress = LoadingDialog.newInstance(getString(R.string.CLEAR_ACCOUNT_INFO));
        progress.show(getFragmentManager(), "clear_login");
        mAdobeAccount.logout(new AdobeListenerLogout() {
            @Override public void onSuccess() {
                if (isAdded()) {
                    progress.dismiss();
                    // After a successful logout, a fresh login starts from the provider list.
                    doLogin();
                }
            }

            @Override public void onFailed(AdobeFailedSupporter.AdobeError error) {
                if (isAdded()) {
                    progress.dismiss();
                    ToastManager.show(getString(R.string.ERROR_RELANUCH), Toast.LENGTH_LONG);
                    // If logout fails the user is told to relaunch and the activity finishes.
                    close();
                }
            }
        });
    }

    private void doLogin() {
        showSelectProvider();
        // Cancels any pending request on the account before a new login starts.
        mAdobeAccount.cancel();
        login();
    }

    private void login() {
        mAdobeAccount.login(new AdobeListenerLogin() {
            // Returns null once the fragment is no longer added; otherwise shows the web panel and
            // returns a newly added WebView for the flow to load.
            @Override public WebView displayWebView() {
                if (!isAdded()) {
                    return null;
                }
                AdobePassFragment.this.showWebView();
                return makeAndAddWebView();
            }

            // Fills the grid with the offered providers; a tap at position i passes mvpds.get(i)
            // back to the flow through providerListener.setProvider.
            @Override public void displayProviderDialog(ArrayList<NLMvpd> mvpds, final ProviderDialogSupport providerListener) {
                if (isAdded()) {
                    showSelectProvider();
                    mProviderGrid.setAdapter(mAdapter = new ProviderAdapter(mvpds));
                    mProviderGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            NLMvpd mvpd = mAdapter.getItem(i);
                            providerListener.setProvider(mvpd);
                        }
                    });
                }
            }

            @Override public void onLoginSuccess() {
                if (isAdded()) {
                    AdobePassFragment.this.onSuccess();
                }
            }

            @Override public void onLoginFailed(AdobeFailedSupporter.AdobeError error) {
                if (isAdded()) {
                    AdobePassFragment.this.onFailed(error.getDescription());
                }
            }

            @Override
            public AdobePassWebViewClient getWebViewClient() {
                // Lazily builds one client tied to the shared progress bar and returns the same
                // instance on later calls.
                if (mWebViewClient == null) {
                    mWebViewClient = new PivotAdobePassWebViewClient(mWebViewProgressBar);
                    return mWebViewClient;
                }
                return mWebViewClient;
            }
        });
    }

    private void onSuccess() {
        close();
    }

    private void onFailed(String errorDescription) {
        // showError runs first, then the activity finishes either way; for "Provider not Selected
        // Error" (matched ignoring case) showError returns early, so there is no toast and no
        // logout.
        showError(errorDescription);
        close();
    }

    private void openNoProviderWebView() {
        showWebView();
        WebView webView = makeAndAddWebView();
        // This page gets a new client instance rather than the cached one, and it loads the URL
        // configured under locMVPDOtherProvider.
        webView.setWebViewClient(new PivotAdobePassWebViewClient(mWebViewProgressBar));
        webView.loadUrl(ConfigManager.getValue("locMVPDOtherProvider"));
    }

    private WebView makeAndAddWebView() {
        WebView webView = new WebView(getActivity());
        // Clearing the container first keeps exactly one WebView in it; any earlier WebView is
        // removed.
        mWebViewContainer.removeAllViews();
        mWebViewContainer.addView(webView);
        return webView;
    }

    private void showError(String errorDescription) {

        if (!isAdded()) {
            return;
        }
        if ("Provider not Selected Error"
                .equalsIgnoreCase(errorDescription)) {
            return;
        }
        ToastManager.show(errorDescription, Toast.LENGTH_LONG);
        refreshProvider();
    }

    @Override
    protected int getLayout() {
        // Phones get the phone layout; all other devices get the tablet layout.
        return DeviceUtil.isPhone(getResources()) ? R.layout.fragment_adobe_pass_login : R.layout.fragment_adobe_pass_login_tablet;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_adobe_pass_close_btn:
                close();
                break;
        }
    }

    private void close() {
        getActivity().finish();
    }

    @Override
    protected String getPageName() {
        // No page name here; this fragment records its own "MVPD" and "Login" page views when
        // panels switch.
        return null;
    }

    /**
     * While a page loads, the WebView is hidden and the progress bar is shown; a finished page or
     * a load error reverses both, so a partly drawn page is not seen.
     */
    private class PivotAdobePassWebViewClient extends AdobePassWebViewClient{

        private View progressBar;

        public PivotAdobePassWebViewClient(View progressBar){
            this.progressBar = progressBar;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap icon) {
            super.onPageStarted(view, url, icon);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            view.setVisibility(View.GONE);
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            view.setVisibility(View.VISIBLE);
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            view.setVisibility(View.VISIBLE);

        }

        /**
         * Any SSL certificate error cancels the load instead of proceeding.
         */
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }
    }

    /**
     * Backs the provider grid with the list passed in by the login flow.
     */
    private class ProviderAdapter extends BaseAdapter{

        private ArrayList<NLMvpd> mvpds;

        public ProviderAdapter(ArrayList<NLMvpd> mvpds){
            this.mvpds = mvpds;
        }

        @Override
        public int getCount() {
            return mvpds.size();
        }

        @Override
        public NLMvpd getItem(int i) {
            return mvpds.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The item id is the position itself.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            NLMvpd mvpd = getItem(i);
            if (view == null){
                // Inflates a new row only when there is no recycled view to reuse.
                view = getLayoutInflater().inflate(R.layout.item_adobepass_provider, viewGroup, false);
            }
            ImageView logo = (ImageView) view.findViewById(R.id.provider_img);
            if (logo != null) {
                // The provider name becomes the logo's content description, and the logo URL is
                // built from the provider's image server and id.
                logo.setContentDescription(mvpd.getName());
                fetchPersistentImage(FeedUtil.getMvpdLogoUrl(mvpd.getLocImagesServer(), mvpd.getId()), logo);
            }
            return view;
        }
    }

    public interface OnTabToPreviewAccountListener {
        public void onTabToPreviewLoginPage();
    }
}
