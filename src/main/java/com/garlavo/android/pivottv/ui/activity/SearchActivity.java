/*
 * Pop-up search screen. It picks the tablet or phone search fragment by device type and uses the
 * search layout. After the base view setup, it makes the header's settings button visible.
 */
package com.garlavo.android.pivottv.ui.activity;

import android.support.v4.app.Fragment;
import android.view.View;

import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.interfaces.OnDemandSupport;
import com.garlavo.android.pivottv.ui.fragment.SearchFragment;
import com.garlavo.android.pivottv.ui.fragment.SearchFragmentTablet;
import com.garlavo.android.pivottv.util.DeviceUtil;

public class SearchActivity extends BasePopActivity {
    @Override
    protected Fragment getFragment(OnDemandSupport data) {
        // The device type is checked each time a fragment is requested.
        return DeviceUtil.isTablet(getResources()) ? new
                SearchFragmentTablet(): new SearchFragment();
    }

    @Override
    protected int getLayout() {
        return R.layout.page_search;
    }

    @Override
    protected void initViews() {
        // The base setup runs first, so the settings button ends up visible even if that setup
        // changed it.
        super.initViews();
        View settings = findViewById(R.id.main_header_view_right_btn_settings);
        if (settings != null) {
            settings.setVisibility(View.VISIBLE);
        }
    }
}
