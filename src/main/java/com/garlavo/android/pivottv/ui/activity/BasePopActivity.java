/*
 * Base for screens shown over the main view. It sets up the header, hides the search and settings
 * buttons, shows back and makes the logo close the screen. It then places the subclass fragment
 * for the item passed in the intent into main_content. The OnDemandSupport item comes from a
 * serializable extra and is null when the intent or extra is missing, so getFragment must accept
 * null.
 */
package com.garlavo.android.pivottv.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;

import com.garlavo.android.pivottv.K;
import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.interfaces.HeaderViewSupport;
import com.garlavo.android.pivottv.interfaces.OnDemandSupport;
import com.garlavo.android.pivottv.ui.fragment.popup.SettingsFragment;
import com.garlavo.android.pivottv.ui.helper.HeaderViewHelper;
import com.garlavo.common.application.extra.Extras;

public abstract class BasePopActivity extends BasePivotActivity implements HeaderViewHelper.onHeaderViewBtnClickListener, HeaderViewSupport {

    private HeaderViewHelper mHeaderViewHelper;

    private OnDemandSupport mItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate has set the layout, so the header view can be found.
        mHeaderViewHelper = new HeaderViewHelper(this, findViewById(R.id.main_header_view), false, this, null);
        mHeaderViewHelper.refreshAdobeLogo(getImageTaskContext());
        initViews();
        // The extra must implement OnDemandSupport, otherwise the cast throws ClassCastException.
        mItem = getIntent() != null ? (OnDemandSupport) getIntent().getSerializableExtra(Extras.key(K.DETAIL.ONDEMANDITEM)) : null;

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, getFragment(mItem)).commit();
    }

    protected abstract Fragment getFragment(OnDemandSupport item);

    @Override
    public void onHeaderViewBtnClick(HeaderViewHelper.onHeaderViewBtnClickListener.HeaderViewBtn btn) {
        switch (btn) {
            case SEARCH:
                // Goes through the base startActivity, so the search screen is started for a
                // result.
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
    protected void showDialogFragment(DialogFragment dialog, String tag) {
        if (dialog == null) return;
        dialog.show(getSupportFragmentManager(), tag);
    }

    @Override
    public int getHeaderViewHeight() {
        // Returns 0 until onCreate has created the helper.
        return mHeaderViewHelper != null ? mHeaderViewHelper.getHeight() : 0;
    }

    /**
     * Each view is optional and a layout without it is skipped; this runs from onCreate before the
     * fragment is added, and subclasses may override it.
     */
    protected void initViews() {
        View btnSearchView = findViewById(R.id.main_header_view_right_btn_search);
        if (btnSearchView != null) {
            btnSearchView.setVisibility(View.GONE);
        }
        View btnSettingsView = findViewById(R.id.main_header_view_right_btn_settings);
        if (btnSettingsView != null) {
            btnSettingsView.setVisibility(View.GONE);
        }

        View btnBackView = findViewById(R.id.main_header_view_back);
        if (btnBackView != null) {
            btnBackView.setVisibility(View.VISIBLE);
        }

        View logoLeftContainer = findViewById(R.id.main_header_view_container_left);
        if (logoLeftContainer != null) {
            logoLeftContainer.setBackgroundResource(R.drawable.main_header_view_app_logo_state_search);
            logoLeftContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BasePopActivity.this.finish();
                }
            });
        }
    }

}
