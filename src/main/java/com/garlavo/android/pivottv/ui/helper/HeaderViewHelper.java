/*
 * Wires up the main header bar. It finds the logo, search, settings and Adobe Pass logo views,
 * loads the "main" tab list from ConfigManager and, on tablets only, fills a RadioGroup with one
 * button per tab. A single click handler sends header buttons to an onHeaderViewBtnClickListener
 * and sends tab buttons, by index, to onTabClick. onTabClick debounces, skips reselection, tracks
 * the selected button and reports the Tab. refreshAdobeLogo shows or hides the provider logo from
 * the current Adobe Pass login state, and it updates only when it is called.
 */
package com.garlavo.android.pivottv.ui.helper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garlavo.android.adobepass.bean.NLMvpd;
import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.account.adobepass.PivotAdobeAccount;
import com.garlavo.android.pivottv.util.FeedUtil;
import com.garlavo.android.pivottv.util.SettingsUtil;
import com.garlavo.common.assist.ResourcesManager;
import com.garlavo.common.connection.image.ImageFetcher;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.common.connection.image.ImageTaskContext;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.application.config.Tab;

import java.util.ArrayList;
import java.util.HashMap;

public class HeaderViewHelper implements View.OnClickListener
{

    private static final String S_CONFIG_TABS_NAME = "main";
    private static final String S_CONFIG_ICON_RES_NAME = "tab_icon";
    /**
     * Minimum gap in milliseconds between accepted tab clicks.
     */
    private static final int S_TAB_CLICK_INTERVAL = 100;
    private Activity mContext;
    private View mHeaderViewContainer;
    private boolean mIsTablet;
    /**
     * Time of the last tab click that passed the listener and range checks; onTabClick compares
     * against it to debounce.
     */
    private long mLastClickTime;
    private onTabClickListener mTabClickListener;
    private onHeaderViewBtnClickListener mHeaderViewBtnClickListener;

    private ViewHolder mViewHolder;
    /**
     * Button currently marked selected; it is only ever assigned on tablets.
     */
    private View mCurrentBtn;
    /**
     * Tab buttons in the same order as mTabs, so one index addresses both arrays; stays null on
     * phones.
     */
    private RadioButton[] mTabsBtns;
    private ArrayList<Tab> mTabs;

    /**
     * With null listeners, header-button clicks do nothing and onTabClick returns before reporting
     * anything.
     */
    public HeaderViewHelper(Activity context, View headerViewContainer, boolean isTablet) {
        this(context, headerViewContainer, isTablet, null, null);
    }

    /**
     * Create the {@link HeaderViewHelper} instance with the needed params.
     *
     * @param context                  the context which will be used for the UI.
     * @param headerViewContainer      the container view of the {@link HeaderViewHelper} UI.
     * @param isTablet                 "true" if the device is a tablet.
     * @param headerViewBtnClickListener  the listener for the header view buttons (except tabs) on click event.
     * @param tabClickListener         the listener for the tabs on click event.
     */
    public HeaderViewHelper(Activity context, View headerViewContainer, boolean isTablet, onHeaderViewBtnClickListener headerViewBtnClickListener, onTabClickListener tabClickListener) {
        mContext = context;
        mHeaderViewContainer = headerViewContainer;
        mIsTablet = isTablet;
        mHeaderViewBtnClickListener = headerViewBtnClickListener;
        mTabClickListener = tabClickListener;
        // Child views must be found before initFunction, because the tab buttons and click
        // handlers are attached to them.
        mViewHolder = new ViewHolder(mHeaderViewContainer);

        initFunction();
    }

    /**
     * Acts as a click on the first tab, so the same debounce and guards apply; with no tabs or no
     * tab listener nothing is reported. On phones the tab is still reported, because no button
     * array is touched.
     */
    public void setDefaultTab() {
        onTabClick(0);
    }

    private void initFunction() {
        mTabs= getTabs();

        if(mIsTablet){
            addTabsToGroup();
        }

        setListener();
    }

    /**
     * Returns 0 when the container was null, and also before layout, while the view's height is
     * still 0.
     */
    public int getHeight(){
        return mViewHolder != null && mViewHolder.root != null ? mViewHolder.root.getHeight() : 0;
    }

    /**
     * Loads the configured tabs once and caches them; if ConfigManager returns null, the next call
     * tries again.
     */
    public ArrayList<Tab> getTabs(){
        if(mTabs == null){
            mTabs = ConfigManager.getTabs(S_CONFIG_TABS_NAME);
        }
        return mTabs;
    }

    private void addTabsToGroup() {
        // Without a tab container or a tab list, no buttons are built and mTabsBtns stays null,
        // which onClick treats as having no tabs.
        if(mViewHolder.tabsContainer == null || mTabs == null){
            return;
        }
        int btnNumber = mTabs.size();
        mTabsBtns = new RadioButton[btnNumber];

        final ResourcesManager resMgr = ResourcesManager.getInstance(mContext);
        Tab tab;
        RadioButton radioBtn;
        int resId;
        for(int i = 0; i < btnNumber; i++){
            tab = mTabs.get(i);

            radioBtn = newRadioButton();
            radioBtn.setOnClickListener(this);

            radioBtn.setText(tab.getText());

            // -1 is the fallback passed down; when it comes back, the button keeps the background
            // from its layout.
            resId = getBtnDrawableResource(resMgr, tab.getParams(), -1);
            if (resId != -1) {
                radioBtn.setBackgroundResource(resId);
            }
            mViewHolder.tabsContainer.addView(radioBtn);
            mTabsBtns[i] = radioBtn;
        }
    }

    public void refreshAdobeLogo(ImageTaskContext taskContext) {
        if(mViewHolder != null && mViewHolder.rightBtnAdobeLogo != null){
            final NLMvpd mvpd = getCurrentMvpd();
            // The logo shows only while logged in with a known MVPD; otherwise it is hidden and
            // its image is cleared, so an old logo does not reappear.
            if(PivotAdobeAccount.getInstance().isLogin() && mvpd != null) {
                mViewHolder.rightBtnAdobeLogo.setVisibility(View.VISIBLE);
                fetchThemedImage(taskContext, FeedUtil.getMvpdSmallLogoUrl(mvpd.getLocImagesServer(), mvpd.getId()), mViewHolder.rightBtnAdobeLogo);
                // Either branch replaces the handler set in setListener. A non-blank link makes
                // the logo open that link instead of reporting ADOBE_PASS_LOGO, and a blank link
                // leaves the logo with no click handler.
                if (!StringUtil.isBlankSpace(mvpd.getLink())) {
                    mViewHolder.rightBtnAdobeLogo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SettingsUtil.openLink(mContext, mvpd.getLink());
                        }
                    });
                }
                else {
                    mViewHolder.rightBtnAdobeLogo.setOnClickListener(null);
                }
            }
            else{
                mViewHolder.rightBtnAdobeLogo.setVisibility(View.GONE);
                mViewHolder.rightBtnAdobeLogo.setImageDrawable(null);
            }
        }
    }

    private void fetchThemedImage(ImageTaskContext taskContext, String url, View view) {
        ImageFetcher.getThemedFetcher().execute(ImageTask.obtain(taskContext, url, view));
    }

    private NLMvpd getCurrentMvpd() {
        return PivotAdobeAccount.getInstance().getCurrentMvpd();
    }

    /**
     * Resolves the drawable named by the tab's "tab_icon" parameter; a null manager or null params
     * return defaultValue without a lookup.
     */
    protected int getBtnDrawableResource(ResourcesManager resMgr, HashMap<String, String> params, int defaultValue) {
        return resMgr == null || params == null ? defaultValue : resMgr.getDrawableResource(params.get(S_CONFIG_ICON_RES_NAME), defaultValue);
    }

    /**
     * The group is passed only for layout parameters and the button is not attached here;
     * addTabsToGroup adds it to the group.
     */
    protected RadioButton newRadioButton() {
        return (RadioButton) LayoutInflater.from(mContext).inflate(R.layout.comp_main_header_view_tabs_btn, mViewHolder.tabsContainer, false);
    }

    private void setListener(){
        // On tablets the logo container gets neither the state background nor a click handler, so
        // it never reports APP_LOGO there.
        if(mViewHolder.appLogoContainer != null && !mIsTablet){
            mViewHolder.appLogoContainer.setBackgroundResource(R.drawable.main_header_view_app_logo_state);
            mViewHolder.appLogoContainer.setOnClickListener(this);
        }

        if(mViewHolder.rightBtnSearch != null){
            mViewHolder.rightBtnSearch.setOnClickListener(this);
        }

        if(mViewHolder.rightBtnSettings != null){
            mViewHolder.rightBtnSettings.setOnClickListener(this);
        }

        if(mViewHolder.rightBtnAdobeLogo != null){
            mViewHolder.rightBtnAdobeLogo.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Header buttons are matched by identity first. With no header listener, or when no header
        // button matches, the click falls through to the tab search.
        if(mHeaderViewBtnClickListener != null){
            if(v == mViewHolder.appLogoContainer){
                mHeaderViewBtnClickListener.onHeaderViewBtnClick(onHeaderViewBtnClickListener.HeaderViewBtn.APP_LOGO);
                return;
            }
            else if(v == mViewHolder.rightBtnSearch){
                mHeaderViewBtnClickListener.onHeaderViewBtnClick(onHeaderViewBtnClickListener.HeaderViewBtn.SEARCH);
                return;
            }
            else if(v == mViewHolder.rightBtnSettings){
                mHeaderViewBtnClickListener.onHeaderViewBtnClick(onHeaderViewBtnClickListener.HeaderViewBtn.SETTINGS);
                return;
            }
            else if(v == mViewHolder.rightBtnAdobeLogo){
                mHeaderViewBtnClickListener.onHeaderViewBtnClick(onHeaderViewBtnClickListener.HeaderViewBtn.ADOBE_PASS_LOGO);
                return;
            }
        }

        // Tab clicks end here when no tab buttons were built.
        if(mTabs == null || mTabsBtns == null){
            return;
        }

        // A linear search maps the clicked button to its index, which is also its position in
        // mTabs.
        for(int i = 0; i < mTabsBtns.length; i++){
            if(v == mTabsBtns[i]){
                onTabClick(i);
                break;
            }
        }
    }

    private void onTabClick(int btnPosition){
        // Drops a call that comes within 100 ms of the last accepted one; for example, clicks at
        // t=1000 and t=1050 deliver only the first.
        if(System.currentTimeMillis() - mLastClickTime < S_TAB_CLICK_INTERVAL){
            return;
        }

        // A missing listener or an out-of-range position is rejected before the timestamp is
        // updated, so it does not restart the debounce window.
        if(mTabClickListener == null || mTabs == null || mTabs.size() <= btnPosition){
            return;
        }

        mLastClickTime = System.currentTimeMillis();

        // Re-clicking the selected tab is ignored, but this check still refreshes the timestamp.
        // Since mCurrentBtn is set only on tablets, phones report the same tab again.
        if(mCurrentBtn != null && mTabsBtns.length > btnPosition && mCurrentBtn == mTabsBtns[btnPosition]){
            return;
        }

        // Selection moves by clearing the previous button before marking the new one, so at most
        // one tab button is selected.
        if(mIsTablet){
            if(mCurrentBtn != null){
                mCurrentBtn.setSelected(false);
            }
            mCurrentBtn = mTabsBtns[btnPosition];
            mCurrentBtn.setSelected(true);
        }
        mTabClickListener.onTabClick(mTabs.get(btnPosition));
    }

    /**
     * The interface for the tab on click listening methods.
     */
    public static interface onTabClickListener{
        /**
         * Called when a tab was clicked.
         *
         * @param tab the clicked tab.
         */
        public void onTabClick(Tab tab);
    }

    /**
     * The interface for the header view buttons (except tabs) on click listening methods.
     */
    public static interface onHeaderViewBtnClickListener {
        /**
         *  Called when a header view button was clicked.
         */
        public void onHeaderViewBtnClick(HeaderViewBtn headerViewBtn);

        /**
         * The enum class to represent the header view button, except tabs, which was clicked.
         */
        public enum HeaderViewBtn {
            APP_LOGO,
            SEARCH,
            SETTINGS,
            ADOBE_PASS_LOGO
        }
    }

    /**
     * Each field stays null when root is null or the id is missing from the layout, and each user
     * of a field checks it before use.
     */
    private class ViewHolder{
        View root;
        LinearLayout appLogoContainer;
        ImageView rightBtnSearch, rightBtnSettings, rightBtnAdobeLogo;
        RadioGroup tabsContainer;

        public ViewHolder(View root) {
            this.root = root;
            findViews();
        }

        private void findViews(){
            if(root == null){
                return;
            }
            appLogoContainer = (LinearLayout) root.findViewById(R.id.main_header_view_container_left);
            rightBtnSearch = (ImageView) root.findViewById(R.id.main_header_view_right_btn_search);
            rightBtnSettings = (ImageView) root.findViewById(R.id.main_header_view_right_btn_settings);
            rightBtnAdobeLogo = (ImageView) root.findViewById(R.id.main_header_view_right_btn_adobe_logo);
            tabsContainer = (RadioGroup) root.findViewById(R.id.main_header_view_container_center_btn_group);
        }
    }
}
