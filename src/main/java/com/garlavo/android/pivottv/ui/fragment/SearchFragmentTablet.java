/*
 * Runs the shared search behavior with the tablet search layout.
 */
package com.garlavo.android.pivottv.ui.fragment;

import com.garlavo.android.pivottv.R;

public class SearchFragmentTablet extends SearchFragmentBase {

	@Override
	protected int getLayout() {
		return R.layout.fragment_search_tablet;
	}
}
