/*
 * Holds the app's shared, serializable state: the live channel, the provider whitelist, the Adobe
 * Pass configuration, the time sections, the TV schedule and the programs the user wants
 * notifications for. The schedule is the single source for the program and channel arrays, which
 * are rebuilt from it each time it is set. The current instance comes from getCurrentInstance,
 * which casts the base class's instance, so that instance has to be a CustomData.
 */
package com.garlavo.android.pivottv.application;

import android.content.Context;
import android.content.Intent;

import com.garlavo.android.adobepass.bean.AdobePassConfigration;
import com.garlavo.android.adobepass.bean.NLMvpd;
import com.garlavo.android.pivottv.K;
import com.garlavo.android.pivottv.bean.LiveChannel;
import com.garlavo.android.pivottv.bean.epg.Day;
import com.garlavo.android.pivottv.bean.takeaction.TimeSection;
import com.garlavo.android.pivottv.ui.epg.bean.Channel;
import com.garlavo.android.pivottv.ui.epg.bean.EPGs;
import com.garlavo.android.pivottv.util.ParserUtil;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.framework.application.BaseCustomData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomData extends BaseCustomData implements Serializable {

    /**
     * Kept fixed so that instances serialized earlier can still be read while the class stays
     * compatible.
     */
    private static final long serialVersionUID = -4793817840222526680L;

    /**
     * An ordered list that may hold the same program more than once; contains and remove match
     * entries with equals.
     */
    private List<EPGs.EPG> mNotificationList = new ArrayList<EPGs.EPG>();

    private LiveChannel mLiveChannel;

    private NLMvpd[] mMvpdWhiteList;

    private Day[] mScheduleData;

    private Channel[] mChannels;

    private EPGs.EPG[] mEpgs;

    private TimeSection[] mTimeSetions;

    private AdobePassConfigration mAdobeConfig;

    private void setEPGs(EPGs.EPG[] epgs) {
        mEpgs = epgs;
    }

    public Channel[] getChannels() {
        return mChannels;
    }

    private void setChannels(Channel[] channels) {
        mChannels = channels;
    }

    public EPGs.EPG[] getEPGs() {
        return mEpgs;
    }

    public List<EPGs.EPG> getNotificationList() {
        return mNotificationList;
    }

    /**
     * There is no duplicate check, so adding one program twice stores it twice. Null is ignored,
     * and unlike removal no broadcast is sent and the context is not used.
     */
    public void addNotification(Context context, EPGs.EPG epg) {
        if (epg != null) {
            if (mNotificationList == null) {
                mNotificationList = new ArrayList<>();
            }
            mNotificationList.add(epg);
        }
    }

    public TimeSection[] getTimeSetions() {
        return mTimeSetions;
    }

    public void setTimeSetions(TimeSection[] TimeSetions) {
        this.mTimeSetions = TimeSetions;
    }

    /**
     * The removal broadcast goes out whenever the list exists, even if the program was not in it.
     * List.remove drops only the first equal entry, so a program added twice is still found by
     * queryNotification after one removal.
     */
    public void removedNotification(Context context, EPGs.EPG epg) {
        if (epg != null) {
            if (mNotificationList != null) {
                mNotificationList.remove(epg);
                Intent intent = new Intent(Extras.key(K.BROADCAST.REMOVE_NOTIFICATION));
                context.sendBroadcast(intent);
            }
        }
    }

    public boolean queryNotification(EPGs.EPG epg) {
        return mNotificationList.contains(epg);
    }

    public LiveChannel getLiveChannel() {
        return mLiveChannel;
    }

    public void setLiveChannel(LiveChannel liveChannel) {
        this.mLiveChannel = liveChannel;
    }

    public NLMvpd[] getMvpdWhiteList() {
        return mMvpdWhiteList;
    }

    public void setMvpdWhiteList(NLMvpd[] mvpdWhiteList) {
        this.mMvpdWhiteList = mvpdWhiteList;
    }

    public static CustomData getCurrentInstance() {
        return (CustomData) BaseCustomData.getCurrentInstance();
    }

    /**
     * A null array is ignored, and the previous schedule, programs and channels stay. Programs are
     * converted first and channels are then built from them, so both reflect the new schedule.
     */
    public void setScheduleData(Day[] data) {
        if (data != null) {
            this.mScheduleData = data;

            setEPGs(ParserUtil.convertToEPG(data));
            setChannels(ParserUtil.convertToChannels(getEPGs()));
        }
    }

    public Day[] getScheduleData() {
        return mScheduleData;
    }

    public AdobePassConfigration getAdobeConfig() {
        return mAdobeConfig;
    }

    public void setAdobeConfig(AdobePassConfigration config) {
        this.mAdobeConfig = config;
    }
}
