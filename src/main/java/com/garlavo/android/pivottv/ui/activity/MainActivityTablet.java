/*
 * Tablet main screen: identical to the shared base except that it inflates the tablet main layout.
 */
package com.garlavo.android.pivottv.ui.activity;

import android.annotation.TargetApi;
import android.os.Build;

import com.garlavo.android.pivottv.R;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class MainActivityTablet extends MainActivityBase {

    @Override
    protected int getLayout() {
        return R.layout.page_main_tablet;
    }
}
