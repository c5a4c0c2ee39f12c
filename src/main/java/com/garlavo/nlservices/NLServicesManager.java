/*
 * Single shared entry point that owns the config, publishing-point and authentication services and
 * routes app calls to them. createInstance must run before getInstance, and it hands the app's
 * user agent to NLServicesHelper once. Each service call first ensures a config is held, loading
 * it from the remembered URL when needed. It then builds its endpoint from a server base in that
 * config and delegates.
 */
package com.garlavo.nlservices;

import android.content.Context;
import android.text.TextUtils;

import com.garlavo.common.util.DeviceUtil;
import com.garlavo.nlservices.bean.NLAuthentication;
import com.garlavo.nlservices.bean.NLLibConfigItem;
import com.garlavo.nlservices.bean.NLPublishingPoints;
import com.garlavo.nlservices.bean.NLSessionCheck;
import com.garlavo.nlservices.helper.NLServicesHelper;
import com.garlavo.nlservices.impl.NLAuthServices;
import com.garlavo.nlservices.impl.NLLibConfigServices;
import com.garlavo.nlservices.impl.NLPublishingPointsServices;

public class NLServicesManager {

    private static NLServicesManager sManager;

    private Context mAppContext;

    private String mConfigUrl;

    private String mAppName;

    private NLDevices mNLDevices;

    private INLLibConfig mNLConfigServices;

    private INLPublishingPoints mNLPPTServices;

    private INLAuthentication mNLAuthServices;

    /**
     * Replaces any existing instance, so a second call discards the earlier services and the
     * config they held.
     */
    public static void createInstance(Context context, NLDevices nlDevice, String appName) {
        sManager = new NLServicesManager(context, nlDevice, appName);
    }

    /**
     * Throws instead of returning null when createInstance has not run yet.
     */
    public static NLServicesManager getInstance() {
        if (sManager != null) return sManager;
        throw new NullPointerException("NLServicesManager should not be null");
    }

    private NLServicesManager(Context context, NLDevices nlDevice, String appName) {
        mAppContext = context;
        mNLDevices = nlDevice;
        mAppName = appName;
        mNLConfigServices = new NLLibConfigServices();
        mNLPPTServices = new NLPublishingPointsServices();
        mNLAuthServices = new NLAuthServices();
        setUserAgent();
    }

    private void setUserAgent() {
        NLServicesHelper.setUserAgent(DeviceUtil.getNLUserAgent(mAppContext, mAppName));
    }

    /**
     * Loads only when no config is held and a URL is known, so repeated service calls do not fetch
     * an existing config again.
     */
    private void checkConfig() {
        if (getLibConfig() != null || TextUtils.isEmpty(mConfigUrl)) return;
        loadConfig(mConfigUrl);
    }

    /**
     * Ignores null or empty input and keeps any earlier URL.
     */
    public void setConfigUrl(String url) {
        if (TextUtils.isEmpty(url)) return;
        this.mConfigUrl = url;
    }

    /**
     * Records the URL before loading so checkConfig can reuse it later; unlike setConfigUrl, this
     * makes no emptiness check.
     */
    public NLLibConfigItem loadConfig(String configUrl) {
        this.mConfigUrl = configUrl;
        return mNLConfigServices.loadConfig(configUrl, DeviceUtil.getDeviceId(mAppContext));
    }

    public void setLibConfig(NLLibConfigItem item) {
        mNLConfigServices.setLibConfig(item);
    }

    public NLLibConfigItem getLibConfig() {
        return mNLConfigServices.getLibConfig();
    }

    /**
     * Fills the network type only when the caller left it null, writing into the caller's object;
     * a value the caller set is kept.
     */
    public String getPublishingPoints(NLPublishingPoints ppt) {
        checkConfig();

        if (ppt.getNt() == null) {
            ppt.setNt(NLServicesHelper.getNetworkType(mAppContext));
        }

        // The endpoint is the config's plain server base plus the publishpoint path, e.g. base
        // "host" gives "host/service/publishpoint".
        return mNLPPTServices.getPlaybackURL(mNLConfigServices.getLibConfig().getLocServer() + "/service/publishpoint", ppt);
    }

    public NLAuthentication deviceLinking(String username, String password, String optionalDeviceName) {
        checkConfig();

        // Credentials go to the secure server base; the device code is 13 for ANDROID_TABLET and 8
        // for ANDROID_PHONE or a null device.
        return mNLAuthServices.deviceLinking(mAppContext, mNLConfigServices.getLibConfig().getLocServerSecure() + "/secure/authenticate", username, password,
                DeviceUtil.getDeviceId(mAppContext),
                mNLDevices == NLDevices.ANDROID_TABLET ? 13 : 8, optionalDeviceName);
    }

    public NLSessionCheck sessionCheck() {
        return sessionCheck(false);
    }

    public NLSessionCheck sessionCheck(boolean reduceNotification) {
        checkConfig();
        return mNLAuthServices.sessionCheck(mNLConfigServices.getLibConfig().getLocServer() + "/service/sessionpoll", reduceNotification);
    }

    public enum NLDevices {
        ANDROID_PHONE("android mobile"),
        ANDROID_TABLET("android"),
        ;

        private String deviceType;

        NLDevices(String type) {
            this.deviceType = type;
        }

        public String getType() {
            return deviceType;
        }
    }
}
