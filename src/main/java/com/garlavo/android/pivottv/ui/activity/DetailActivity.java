/*
 * Shows the detail page for an on-demand item. Phones get one detail fragment; tablets get a
 * features fragment for a Doc and a series fragment otherwise, and that tablet fragment gets the
 * first chance at the back key.
 */
package com.garlavo.android.pivottv.ui.activity;

import android.support.v4.app.Fragment;

import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.bean.home.Doc;
import com.garlavo.android.pivottv.bean.ondemand.SubCategory;
import com.garlavo.android.pivottv.interfaces.OnDemandSupport;
import com.garlavo.android.pivottv.ui.fragment.BasePivotFragment;
import com.garlavo.android.pivottv.ui.fragment.OnDemandDetailFeaturesFragmentTablet;
import com.garlavo.android.pivottv.ui.fragment.OnDemandDetailFragment;
import com.garlavo.android.pivottv.ui.fragment.OnDemandDetailSeriesFragmentTablet;
import com.garlavo.android.pivottv.util.DeviceUtil;

public class DetailActivity extends BasePopActivity {

    private BasePivotFragment mTabletFragment;

    @Override
    protected Fragment getFragment(OnDemandSupport item) {
        return DeviceUtil.isPhone(getResources()) ? OnDemandDetailFragment.newInstance(item) : getTabletFragment(item);
    }

    private BasePivotFragment getTabletFragment(OnDemandSupport item) {
        BasePivotFragment fragment = null;
        if (item instanceof Doc) {
            fragment = OnDemandDetailFeaturesFragmentTablet.newInstance(item);
        } else {
            // Any item that is not a Doc is cast to SubCategory, and a null item also lands here,
            // since instanceof is false for null.
            fragment = OnDemandDetailSeriesFragmentTablet.newInstance((SubCategory) item);
        }
        mTabletFragment = fragment;
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.page_detail;
    }

    @Override
    public void onBackPressed() {
        // On phones mTabletFragment stays null, so back goes straight to the default handling.
        if (mTabletFragment == null || !mTabletFragment.onBackPressed()) {
            super.onBackPressed();
        }

    }
}
