/*
 * Serializable holder for one tracker payload: a common header, a timestamp, an app record, an
 * optional duration and a send type. The send type is kept as the plain string taken from a
 * SendType constant, so the serialized form carries that string rather than the enum.
 */
package com.garlavo.android.tracker.qos.event;

import java.io.Serializable;

public class PayLoad implements Serializable
{
    public enum SendType
    {
        APP_START("1"),
        APP_HB("2"),
        APP_STOP("3"),
        APP_CUSTOM("4"),
        APP_INSTALLATION("APP_INSTALLATION"),
        APP_PAGE_VIEW("APP_PAGE_VIEW"),
        APP_CRASH("APP_CRASH"),
        APP_ENTER_PAGE("APP_ENTER_PAGE");

        private String value;

        private SendType(String value)
        {
            this.value = value;
        }

        public String getValue()
        {
            return value;
        }
    }

    private CommonHeader commonHeader;

    private long timestamp;

    private AppRecord appRecord;

    /**
     * Held as a boxed Number, so it stays null until set and can carry any numeric type.
     */
    private Number duration;

    private String sendType;

    public CommonHeader getCommonHeader()
    {
        return commonHeader;
    }

    public void setCommonHeader(CommonHeader commonHeader)
    {
        this.commonHeader = commonHeader;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public AppRecord getAppRecord()
    {
        return appRecord;
    }

    public void setAppRecord(AppRecord appRecord)
    {
        this.appRecord = appRecord;
    }

    public Number getDuration()
    {
        return duration;
    }

    public void setDuration(Number duration)
    {
        this.duration = duration;
    }

    public String getSendType()
    {
        return sendType;
    }

    public void setSendType(SendType sendType)
    {
        // A null type is ignored and the previous value, null at first, is kept.
        if (sendType != null)
        {
            this.sendType = sendType.getValue();
        }
    }
}
