/*
 * Base for the tabs hosted in the live screen. Each tab reports a LABEL that the host compares
 * when switching, and supplies the ad image and link URLs the host loads.
 */
package com.garlavo.android.pivottv.ui.fragment.live;

import android.os.Bundle;
import android.view.View;

import com.garlavo.android.pivottv.ui.fragment.BaseContentFragment;

public abstract class BaseLiveFragment extends BaseContentFragment {
    public enum LABEL{
        LIVE,SCHEDULE,SHARE;
    }

    public abstract LABEL getLabel();
    protected abstract String getAdImageUrl();
    protected abstract String getAdLinkUrl();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }
}
