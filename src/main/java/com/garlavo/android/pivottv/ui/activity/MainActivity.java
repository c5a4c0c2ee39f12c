/*
 * Phone main screen: it supplies the phone layout and opens the pages menu dialog when the app
 * logo is tapped. Every other header button goes to the base class.
 */
package com.garlavo.android.pivottv.ui.activity;

import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.ui.fragment.popup.PagesMenuFragment;

public class MainActivity extends MainActivityBase {

    @Override
    protected int getLayout() {
        return R.layout.page_main;
    }

    @Override
    public void onHeaderViewBtnClick(HeaderViewBtn btn) {
        switch (btn) {
            case APP_LOGO:
                // This activity is passed twice, as both callbacks the menu needs, along with the
                // header's current tabs.
                showDialogFragment(PagesMenuFragment.createInstance
                        (getHeaderViewHelper().getTabs(), this, this), PagesMenuFragment.class.getSimpleName());
                break;
            default:
                super.onHeaderViewBtnClick(btn);
                break;
        }
    }
}
