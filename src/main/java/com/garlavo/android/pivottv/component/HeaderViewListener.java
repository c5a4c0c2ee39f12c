/*
 * Handles header-bar button clicks coming from HeaderViewHelper: SEARCH starts SearchActivity from
 * the stored context, and SETTINGS shows a SettingsFragment dialog through the supplied support
 * FragmentManager.
 */
package com.garlavo.android.pivottv.component;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.garlavo.android.pivottv.ui.activity.SearchActivity;
import com.garlavo.android.pivottv.ui.fragment.popup.SettingsFragment;
import com.garlavo.android.pivottv.ui.helper.HeaderViewHelper;

public class HeaderViewListener implements HeaderViewHelper.onHeaderViewBtnClickListener {

    private Context mContext;

    private FragmentManager mSupportFragmentManager;

    public HeaderViewListener(Context context, FragmentManager manager) {
        mContext = context;
        mSupportFragmentManager = manager;
    }

    @Override
    public void onHeaderViewBtnClick(HeaderViewBtn btn) {
        // Buttons other than SEARCH and SETTINGS fall through the switch and are ignored.
        switch (btn) {
            case SEARCH:
                mContext.startActivity(new Intent(mContext, SearchActivity.class));
                break;
            case SETTINGS:
                showDialogFragment(new SettingsFragment(), SettingsFragment.class.getSimpleName());
                break;
        }
    }

    /**
     * Null fragments are skipped; the tag lets the shown dialog be found again through the same
     * FragmentManager.
     */
    protected void showDialogFragment(DialogFragment fragment, String tag) {
        if (fragment != null) {
            fragment.show(mSupportFragmentManager, tag);
        }
    }
}
