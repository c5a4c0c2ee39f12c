/*
 * Supplies the schedule screen's label, page name and ad image and link to BaseLiveFragment,
 * reading the ad values from ConfigManager under fixed keys; each subclass here supplies its own
 * layout.
 */
package com.garlavo.android.pivottv.ui.fragment.live;

import com.garlavo.framework.application.config.ConfigManager;

public abstract class ScheduleFragmentBase extends BaseLiveFragment
{
    @Override
    public LABEL getLabel()
    {
        return LABEL.SCHEDULE;
    }

    @Override
    protected String getPageName()
    {
        return "Schedule";
    }

    @Override
    protected String getAdImageUrl()
    {
        return ConfigManager.getValue("adScheduleImage");
    }

    @Override
    protected String getAdLinkUrl()
    {
        return ConfigManager.getValue("adScheduleLink");
    }
}
