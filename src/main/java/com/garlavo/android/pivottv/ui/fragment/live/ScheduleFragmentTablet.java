/*
 * Tablet schedule screen: after the base view setup, it hosts an EPGFragment in R.id.epg_container
 * through the child fragment manager and hands it the current channel list. Channels are set again
 * on every view creation, whether the fragment is new or restored.
 */
package com.garlavo.android.pivottv.ui.fragment.live;

import android.os.Bundle;
import android.view.View;

import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.application.CustomData;
import com.garlavo.android.pivottv.ui.epg.fragment.EPGFragment;

public class ScheduleFragmentTablet extends ScheduleFragmentBase
{
    private EPGFragment mEpgFragment;

    @Override
    protected int getLayout()
    {
        return R.layout.fragment_schedule_tablet;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initEpg();
    }

    private void initEpg()
    {
        Object existing = getChildFragmentManager().findFragmentById(R.id.epg_container);
        // Anything other than an EPGFragment in the container, including no fragment at all, leads
        // to a new instance.
        boolean restored = existing instanceof EPGFragment;
        mEpgFragment = restored ? (EPGFragment) existing : new EPGFragment();
        // The channels are set before the add transaction is committed, so a new fragment already
        // has them when it is attached.
        mEpgFragment.setChannels(CustomData.getCurrentInstance().getChannels());
        // A restored fragment in R.id.epg_container is reused, so recreating the view does not
        // add another instance.
        if (!restored)
        {
            getChildFragmentManager().beginTransaction().add(R.id.epg_container, mEpgFragment).commit();
        }
    }
}
