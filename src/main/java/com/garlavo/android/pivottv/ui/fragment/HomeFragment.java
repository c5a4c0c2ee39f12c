/*
 * Supplies the fragment_home layout to the poster carousel in HomeFragmentBase.
 */
package com.garlavo.android.pivottv.ui.fragment;

import com.garlavo.android.pivottv.R;

public class HomeFragment extends HomeFragmentBase {
    @Override
    protected int getLayout() {
        return R.layout.fragment_home;
    }
}
