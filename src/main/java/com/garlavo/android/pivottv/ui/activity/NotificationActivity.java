/*
 * Pop-up activity that ignores the data passed to getFragment and always shows a new
 * RemoveNotification fragment inside the notification page layout.
 */
package com.garlavo.android.pivottv.ui.activity;

import android.support.v4.app.Fragment;

import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.interfaces.OnDemandSupport;
import com.garlavo.android.pivottv.ui.fragment.RemoveNotification;

public class NotificationActivity extends BasePopActivity {
    @Override
    protected Fragment getFragment(OnDemandSupport data) {
        return new RemoveNotification();
    }

    @Override
    protected int getLayout() {
        return R.layout.page_notification;
    }
}
