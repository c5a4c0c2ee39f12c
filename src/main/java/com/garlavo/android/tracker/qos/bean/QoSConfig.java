/*
 * Builds an immutable set of tracker settings. Builder(Context) fills in device and app details
 * through QoSUtil plus defaults, the setters change the optional fields, and build() checks the
 * required values before the private constructor copies every field across. Builder(QoSConfig)
 * starts from an existing config so it can be changed and rebuilt. The only derived value is
 * enabled, computed in the constructor, and the app context is held through a WeakReference.
 */
package com.garlavo.android.tracker.qos.bean;

import android.content.Context;
import android.text.TextUtils;

import com.garlavo.android.tracker.qos.core.QoSUtil;

import java.lang.ref.WeakReference;

public class QoSConfig {

    public final String os;
    public final String deviceType;
    public final String clientID;
    public final String carrierName;
    public final String appVersion;
    public final String convention;
    @Deprecated
    public final String bufferLength;
    public final String serverUrl;
    public final String siteID;
    public final String appType;
    public final String productID;
    public final long updateInterval;
    public final String formatEncode;
    public final boolean enabled;
    public final boolean strictMode;
    /**
     * Holds the application context weakly, so get() can return null once it has been collected;
     * readers must check the result before use.
     */
    public final WeakReference<Context> appContextReference;
    public final boolean trackingFirstStop;
    public final String userAgent;

    private QoSConfig(Builder builder) {
        this.os = builder.os;
        this.deviceType = builder.deviceType;
        this.clientID = builder.clientID;
        this.carrierName = builder.carrierName;
        this.appVersion = builder.appVersion;
        this.convention = builder.convention;
        this.bufferLength = builder.bufferLength;
        this.serverUrl = builder.serverUrl;
        this.siteID = builder.siteID;
        this.appType = builder.appType;
        this.productID = builder.productID;
        this.updateInterval = builder.updateInterval;
        this.formatEncode = builder.formatEncode;
        this.strictMode = builder.strictMode;
        this.appContextReference = builder.appContextReference;
        this.trackingFirstStop = builder.trackFirstStop;
        // Only build() calls this constructor, and it has already rejected a null serverUrl and
        // any interval outside 1 to 60000, so here enabled ends up equal to builder.enabled. For
        // example, setEnabled(false) with serverUrl set and interval 30000 gives false.
        this.enabled = builder.enabled && serverUrl != null && updateInterval > 0;
        this.userAgent = builder.userAgent;
    }

    @SuppressWarnings("UnusedDeclaration")
    public static final class Builder {
        private final String os;
        private final String deviceType;
        private final String clientID;
        private final String carrierName;
        private final String appVersion;
        private final String convention;

        @SuppressWarnings("FieldCanBeLocal")
        private final String formatEncode;
        private final WeakReference<Context> appContextReference;

        private boolean strictMode;
        private boolean trackFirstStop;
        private boolean enabled;
        private String appType;
        private long updateInterval;
        private String serverUrl;
        private String siteID;
        private String productID;
        private String userAgent;

        private String bufferLength;

        /**
         * A null context is rejected at once with NullPointerException; everything below reads
         * from getApplicationContext() rather than from the passed context.
         */
        public Builder(Context context) {
            if (context == null) {
                throw new NullPointerException("context can not be null!");
            }
            Context appContext = context.getApplicationContext();
            // serverUrl, productID and updateInterval keep their field defaults of null, null and
            // 0, so build() throws until all three are set.
            this.enabled = true;
            this.trackFirstStop = true;
            this.strictMode = false;
            this.appType = QoSUtil.getAppType(appContext);
            this.convention = QoS.CONVENTION;
            this.formatEncode = QoS.ENCODING_TYPE_UTF_8;
            this.os = QoSUtil.getOsVersion();
            this.deviceType = QoSUtil.getDeviceType();
            this.carrierName=QoSUtil.getPhoneProviderName(appContext);
            String mac=QoSUtil.getMac(appContext);
            // Only a null mac falls back to the device id. An empty string would be kept as the
            // client id, and if the fallback also returns null, the client id is null.
            if(mac!=null) {
                this.clientID = mac;
            }else{
                this.clientID = QoSUtil.getDeviceId(appContext);
            }
            this.appVersion = QoSUtil.getAppVersionName(appContext);
            this.appContextReference=new WeakReference<>(appContext);
            userAgent = getDefaultAgent();
        }

        private String getDefaultAgent() {
            // TextUtils.isEmpty is true for both null and "", so an unset or blank http.agent
            // property yields "Android Mobile".
            String defaultAgent = System.getProperty("http.agent");
            if (TextUtils.isEmpty(defaultAgent)) {
                defaultAgent = "Android Mobile";
            }
            return defaultAgent;
        }

        /**
         * Copies every field from an existing config; a null argument throws NullPointerException
         * on the first read. The WeakReference object itself is shared with the source, not
         * recreated.
         */
        public Builder(QoSConfig configuration) {
            this.os = configuration.os;
            this.deviceType = configuration.deviceType;
            this.clientID = configuration.clientID;
            this.carrierName = configuration.carrierName;
            this.appVersion = configuration.appVersion;
            this.convention = configuration.convention;
            this.bufferLength = configuration.bufferLength;
            this.serverUrl = configuration.serverUrl;
            this.siteID = configuration.siteID;
            this.appType = configuration.appType;
            this.productID = configuration.productID;
            this.updateInterval = configuration.updateInterval;
            this.formatEncode = configuration.formatEncode;
            // This copies the derived enabled value, not what was originally passed to setEnabled.
            this.enabled = configuration.enabled;
            this.strictMode = configuration.strictMode;
            this.appContextReference = configuration.appContextReference;
            this.trackFirstStop = configuration.trackingFirstStop;
            this.userAgent = configuration.userAgent;
        }

        public Builder setAppType(String appType) {
            this.appType = appType;
            return this;
        }

        public Builder setBufferLength(String bufferLength) {
            this.bufferLength = bufferLength;
            return this;
        }

        public Builder setStrictMode(boolean strictMode) {
            this.strictMode = strictMode;
            return this;
        }

        public Builder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setProductID(String productID) {
            this.productID = productID;
            return this;
        }

        public Builder setServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public Builder setSiteID(String siteID) {
            this.siteID = siteID;
            return this;
        }

        /**
         * Not checked here; build() enforces the 1 to 60000 range.
         */
        public Builder setUpdateInterval(long updateInterval) {
            this.updateInterval = updateInterval;
            return this;
        }

        /**
         * Sets whether the first `STOP` event is tracked.
         */
        public Builder setTrackFirstStopEvent(boolean track) {
            this.trackFirstStop = track;
            return this;
        }

        /**
         * Checks run in the order serverUrl, appType, productID, then interval, and the first
         * failure is the one thrown. appType is null here only if setAppType(null) was called or
         * the value taken from the context was null.
         */
        public QoSConfig build() {
            if (serverUrl == null) {
                throw new NullPointerException("qos server url can not be null.");
            }
            if (appType == null) {
                throw new NullPointerException("qos appType can not be null.");
            }
            if (productID == null) {
                throw new NullPointerException("qos product id can not be null.");
            }
            // Both bounds are inclusive: 1 and 60000 pass, while 60001, 0 or any negative value
            // throws IllegalArgumentException.
            if (updateInterval <= 0 || updateInterval > 60 * 1000) {
                throw new IllegalArgumentException("qos interval is in millseconds.[1 - 60000]s");
            }
            // The new config copies values into final fields, so later setter calls on this
            // builder do not change a config that was already built.
            return new QoSConfig(this);
        }
    }


}
