/*
 * Shared main screen driven by a header helper. A tab click resolves the tab's default page
 * through ConfigManager, builds the configured fragment class by reflection with that page as an
 * argument, and swaps it into main_content. When a live container is already shown, it is kept and
 * only its child changes. Back presses go to the current fragment first, and otherwise open an
 * exit confirmation. Each resume refreshes the header's Adobe logo. Destroy stops analytics and
 * the preview session-timeout check.
 */
package com.garlavo.android.pivottv.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.garlavo.android.pivottv.K;
import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.account.PreviewAccount;
import com.garlavo.android.pivottv.component.provider.STAnalyticsTracker;
import com.garlavo.android.pivottv.interfaces.HeaderViewSupport;
import com.garlavo.android.pivottv.ui.fragment.BasePivotFragment;
import com.garlavo.android.pivottv.ui.fragment.live.BaseLiveFragment;
import com.garlavo.android.pivottv.ui.fragment.live.LiveContentFragment;
import com.garlavo.android.pivottv.ui.fragment.popup.PagesMenuFragment;
import com.garlavo.android.pivottv.ui.fragment.popup.SettingsFragment;
import com.garlavo.android.pivottv.ui.helper.HeaderViewHelper;
import com.garlavo.android.pivottv.util.DeviceUtil;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.util.DialogHelper;
import com.garlavo.common.util.ReflectHelper;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.application.config.Page;
import com.garlavo.framework.application.config.Tab;

public abstract class MainActivityBase extends BasePivotActivity implements HeaderViewHelper.onHeaderViewBtnClickListener, HeaderViewHelper
        .onTabClickListener, PagesMenuFragment.CurrentTabGotter, HeaderViewSupport {
    /**
     * Config key under which each page id maps to the class name of its top-level content
     * fragment.
     */
    private static final String S_KEY_FRAGMENT_CONTENT = "content";
    /**
     * Config key under which a page id maps to the child fragment class shown inside a live
     * container.
     */
    public static final String S_KEY_FRAGMENT_CHILD = "child";

    private HeaderViewHelper mHeaderViewHelper;
    private Tab mCurrentTab;
    /**
     * The fragment last committed into main_content. It is not updated when a live container only
     * switches its child.
     */
    private BasePivotFragment mCurrentFragmnent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tablet flag is passed in, and this activity serves as both the button and tab click
        // listener.
        mHeaderViewHelper = new HeaderViewHelper(this, findViewById(R.id.main_header_view), DeviceUtil.isTablet
                (getResources()), this, this);
        mHeaderViewHelper.setDefaultTab();
    }

    @Override
    public int getHeaderViewHeight() {
        // Returns 0 until onCreate has created the helper.
        return mHeaderViewHelper != null ? mHeaderViewHelper.getHeight() : 0;
    }

    private void refreshAdobePass() {
        mHeaderViewHelper.refreshAdobeLogo(getImageTaskContext());
    }

    protected HeaderViewHelper getHeaderViewHelper() {
        return mHeaderViewHelper;
    }

    @Override
    public void onTabClick(Tab tab) {
        // The click is ignored only when it repeats the current tab's id. Note that mCurrentTab is
        // updated before the fragment is built, even if building fails.
        if (mCurrentTab == null || tab == null || !tab.getId().equals(mCurrentTab.getId())) {
            mCurrentTab = tab;
            // A new content fragment is built on every tab change, even when only its page is then
            // used to make a child.
            BasePivotFragment needFragment = (BasePivotFragment) getFragment(tab);
            if (needFragment != null) {
                if (needFragment.getClass() == LiveContentFragment.class) {
                    // an already shown live container only switches its child
                    if (mCurrentFragmnent != null && mCurrentFragmnent.getClass() == LiveContentFragment.class) {
                        // The existing live container stays on screen, and the newly built
                        // instance is discarded. The container receives a child built from the
                        // same tab's page.
                        tabToChild((LiveContentFragment) mCurrentFragmnent, getChildFragment(tab));
                    } else {
                        FragmentTransaction manager = getSupportFragmentManager().beginTransaction();
                        mCurrentFragmnent = needFragment;
                        manager.replace(R.id.main_content, needFragment);
                        manager.commit();
                    }
                } else {
                    FragmentTransaction manager = getSupportFragmentManager().beginTransaction();
                    mCurrentFragmnent = needFragment;
                    manager.replace(R.id.main_content, needFragment);
                    manager.commit();
                }
            }
        }
    }

    /**
     * Same lookup as getFragment, but it reads the child key and casts the result to
     * BaseLiveFragment.
     */
    private BaseLiveFragment getChildFragment(Tab tab) {
        Page page = ConfigManager.getPage(tab.getDefaultPage());
        Bundle arguments = new Bundle();
        arguments.putParcelable(Extras.key(K.PARAMS.PAGE), page);
        return (BaseLiveFragment) ReflectHelper.createFragment(ConfigManager.getValue(S_KEY_FRAGMENT_CHILD, page
                .getId()), arguments);
    }

    private void tabToChild(LiveContentFragment parent, BaseLiveFragment child) {
        // If the child could not be created, the container keeps showing its current child.
        if (parent != null && child != null) {
            parent.tabTo(child);
        }
    }

    /**
     * For example, a tab's default page id resolves to a Page. The class name comes from
     * getValue("content", page id), and that fragment receives the Page in its arguments under the
     * PAGE extras key.
     */
    private Fragment getFragment(Tab tab) {
        Page page = ConfigManager.getPage(tab.getDefaultPage());
        Bundle arguments = new Bundle();
        arguments.putParcelable(Extras.key(K.PARAMS.PAGE), page);
        return ReflectHelper.createFragment(ConfigManager.getValue(S_KEY_FRAGMENT_CONTENT, page.getId()), arguments);
    }

    @Override
    public void onHeaderViewBtnClick(HeaderViewBtn btn) {
        switch (btn) {
            case SEARCH:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case SETTINGS:
                showDialogFragment(new SettingsFragment(), SettingsFragment.class.getSimpleName());
                break;
            default:
                break;
        }
    }

    @Override
    protected void showDialogFragment(DialogFragment fragment, String tag) {
        // A null fragment is silently ignored.
        if (fragment != null) {
            fragment.show(getSupportFragmentManager(), tag);
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly. If there is no current fragment, or it does
        // not consume the press, the exit confirmation appears instead.
        if (mCurrentFragmnent == null || !mCurrentFragmnent.onBackPressed()){
            showConfirmExitDialog();
        }
    }

    protected void showConfirmExitDialog() {
        DialogHelper.showAlertDialog(this, getResources().getDrawable(android.R.drawable.ic_dialog_alert), getString
                (R.string.COMMON_DIALOG_TITLE_ALERT), getMessage(), true, new String[]{getString(R.string
                .COMMON_DIALOG_BUTTON_EXIT), getString(R.string.COMMON_DIALOG_BUTTON_CANCEL)}, new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button closes the activity; any other button leaves it open.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    finish();
                }
            }
        });
    }

    protected String getMessage() {
        // Builds the message from the exit label, a space, the app name and a question mark.
        return getString(R.string.COMMON_DIALOG_BUTTON_EXIT) + " " + getString(R.string.APP_NAME) + "?";
    }

    @Override
    protected void onDestroy() {
        // Analytics tracking and the preview account's session-timeout checks are stopped before
        // the base teardown runs.
        STAnalyticsTracker.end();
        PreviewAccount.getInstance().stopCheckSessionTimeout();
        super.onDestroy();
    }

    @Override
    public Tab getCurrentTab() {
        return mCurrentTab;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, which refreshes the Adobe logo through checkAccountState and
        // refreshAdobePass. It relies on onCreate having created the header helper.
        checkAccountState();
    }

    private void checkAccountState() {
        refreshAdobePass();
    }
}
