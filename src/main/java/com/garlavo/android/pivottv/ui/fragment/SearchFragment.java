/*
 * Search screen that reuses SearchFragmentBase and supplies only its layout.
 */
package com.garlavo.android.pivottv.ui.fragment;

import com.garlavo.android.pivottv.R;

public class SearchFragment extends SearchFragmentBase {

    @Override
    protected int getLayout() {
        return R.layout.fragment_search;
    }
}
