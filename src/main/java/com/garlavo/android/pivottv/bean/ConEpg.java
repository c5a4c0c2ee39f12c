/*
 * Groups EPG entries under one channel ID; the list is created on first add, so getEpgList returns
 * null until then.
 */
package com.garlavo.android.pivottv.bean;

import com.garlavo.android.pivottv.ui.epg.bean.EPGs;

import java.util.ArrayList;
import java.util.List;

public class ConEpg {
    private String ChannelId;
    private List<EPGs.EPG> epgList;

    public List<EPGs.EPG> getEpgList() {
        return epgList;
    }

    /**
     * Appends in call order, keeping duplicates.
     */
    public void add(EPGs.EPG epg) {
        if(epgList == null) {
            epgList = new ArrayList<EPGs.EPG>();
        }
        epgList.add(epg);
    }
    public String getChannelId() {
        return ChannelId;
    }

    public void setChannelId(String channelId) {
        ChannelId = channelId;
    }
}
