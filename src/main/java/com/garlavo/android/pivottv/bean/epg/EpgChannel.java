/*
 * Carries the id and label of one EPG grid row behind the Channel interface. Both can be set after
 * construction, so a row can be relabelled or re-dated in place.
 */
package com.garlavo.android.pivottv.bean.epg;

import com.garlavo.android.pivottv.ui.epg.bean.Channel;

/**
 * One row of the EPG grid: a local day. The id is its yyyy-MM-dd date, the same as the channel id
 * of its programmes; the code is the label drawn for the row ("Today" or the day name).
 */
public class EpgChannel implements Channel {

    private static final long serialVersionUID = -6690155718468871232L;

    /**
     * Compared with programme channel ids, so it must keep the same date text form.
     */
    private String id;

    private String code;

    public EpgChannel(String id, String code) {
        this.id = id;
        this.code = code;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String value) {
        id = value;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public void setCode(String value) {
        code = value;
    }
}
