/*
 * Carries nine plain string fields describing the device, OS, app type, site, product, user,
 * client, app version and network for an event. Each field is null until its setter runs, and no
 * setter checks its value.
 */
package com.garlavo.android.tracker.qos.event;

import java.io.Serializable;

/**
 * The fields every QoS event carries about the site, the app, the device and the user.
 */
public class CommonHeader implements Serializable
{
    /**
     * Keeps serialized headers readable across compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    private String deviceType;
    private String os;
    private String appType;
    private String siteID;
    private String productID;
    private String userID;
    private String clientID;
    private String appVersion;
    private String networkType;

    public String getDeviceType()
    {
        return deviceType;
    }

    public void setDeviceType(String deviceType)
    {
        this.deviceType = deviceType;
    }

    public String getOs()
    {
        return os;
    }

    public void setOs(String os)
    {
        this.os = os;
    }

    public String getAppType()
    {
        return appType;
    }

    public void setAppType(String appType)
    {
        this.appType = appType;
    }

    public String getSiteID()
    {
        return siteID;
    }

    public void setSiteID(String siteID)
    {
        this.siteID = siteID;
    }

    public String getProductID()
    {
        return productID;
    }

    public void setProductID(String productID)
    {
        this.productID = productID;
    }

    public String getUserID()
    {
        return userID;
    }

    public void setUserID(String userID)
    {
        this.userID = userID;
    }

    public String getClientID()
    {
        return clientID;
    }

    public void setClientID(String clientID)
    {
        this.clientID = clientID;
    }

    public String getAppVersion()
    {
        return appVersion;
    }

    public void setAppVersion(String appVersion)
    {
        this.appVersion = appVersion;
    }

    public String getNetworkType()
    {
        return networkType;
    }

    public void setNetworkType(String networkType)
    {
        this.networkType = networkType;
    }

    /**
     * A separate header with the same values, so changing one leaves the other as it was.
     */
    public CommonHeader getCopy()
    {
        CommonHeader copy = new CommonHeader();
        // Copying field by field shares the String objects, which is enough because strings are
        // immutable. A field added to the class must also be copied here, or copies will carry
        // null for it.
        copy.deviceType = deviceType;
        copy.os = os;
        copy.appType = appType;
        copy.siteID = siteID;
        copy.productID = productID;
        copy.userID = userID;
        copy.clientID = clientID;
        copy.appVersion = appVersion;
        copy.networkType = networkType;
        return copy;
    }
}
