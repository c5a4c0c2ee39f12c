/*
 * Defines the shared constants for QoS tracking: fixed protocol values, stream and window-mode
 * codes, event labels, and, in the nested Key class, the request parameter names. Every member is
 * a public static final compile-time constant, so nothing here holds state or needs a call order.
 */
package com.garlavo.android.tracker.qos.bean;

/** Quality of Service Request parameters.  */
public class QoS {
    public static final String TAG = "GarlavoQos";

    /**
     * Protocol version string; QoSConfig.Builder copies it into every config it creates from a
     * Context.
     */
    public static final String CONVENTION = "0.8.6";

    /**
     * 5 * 60 * 1000 is 300000 and 1 * 60 * 1000 is 60000, so the default is one fifth of the
     * maximum. The products are computed in int before widening to long, and both stay well within
     * int range.
     */
    public static final long STARTUP_TIME_MAX = 5 * 60 * 1000;
    public static final long STARTUP_TIME_DEFAULT = 1 * 60 * 1000;

    /**
     * Stream-type codes are the ints 0 and 1, whereas the switch-type codes below are the strings
     * "0" and "1", so values from the two sets cannot be compared with each other directly.
     */
    public static final int STREAM_TYPE_LIVE = 0;
    public static final int STREAM_TYPE_VOD = 1;
    /**
     * Encoding name that QoSConfig.Builder stores as formatEncode.
     */
    public static final String ENCODING_TYPE_UTF_8 = "utf-8";

    /**
     * Event labels are upper case, and String.equals is case-sensitive, so a lower-case "stop"
     * would not match STOP.
     */
    public static final String HEARTBEAT = "HEARTBEAT";
    public static final String STOP = "STOP";
    public static final String ERROR = "ERROR";
    @SuppressWarnings("WeakerAccess")
    public static final String WINDOWS_MODE_NORMAL = "normal";
    public static final String WINDOWS_MODE_FULLSCREEN = "fullscreen";
    public static final String SWITCH_TYPE_AUTO = "0";
    public static final String SWITCH_TYPE_MANUL = "1";

    @SuppressWarnings("WeakerAccess")
    public static final int VALUE_ZERO = 0;
    /**
     * -1 lies outside the non-negative range a length normally takes. It differs from
     * STREAM_TYPE_LIVE, which is 0, so the two live markers cannot be swapped for each other.
     */
    public static final int STREAM_LENGTH_LIVE = -1;

    /**
     * Each constant's value is spelled exactly like its field name, including case, so renaming a
     * field without changing its string, or the reverse, makes the key and the name drift apart.
     */
    public static class Key {

        public static final String userID = "userID";
        public static final String msgID = "msgID";

        //用户属性
        public static final String clientID = "clientID";
        public static final String viewID = "viewID"; // 本次播放唯一标记

        @SuppressWarnings("WeakerAccess")
        public static final String ppt = "ppt";
        @SuppressWarnings("WeakerAccess")
        public static final String enabled = "enabled";
        /** Quality of service convention info */
        public static final String convention = "convention";
        public static final String deviceType = "deviceType";
        public static final String os = "os";
        public static final String appVersion = "appVersion";
        public static final String carrierName = "carrierName";
        public static final String networkType = "networkType";
        public static final String appType = "appType";

        //qos播放器内部统计属性
        /** whether fullscreen or not. one of normal|fullscreen. */
        public static final String windowMode = "windowMode";
        public static final String streamURL = "streamURL";
        /** Quality of service player info. */
        public static final String player = "player";

        public static final String awayTeam = "awayTeam";
        public static final String homeTeam = "homeTeam";
        @SuppressWarnings("WeakerAccess")
        public static final String gameDate = "gameDate";
        public static final String gameID = "gameID";
        public static final String progID = "progID";
        /** Stream type. optional value {@linkplain QoS#STREAM_TYPE_LIVE} or {@linkplain QoS#STREAM_TYPE_VOD} */
        public static final String streamType = "streamType";
        @SuppressWarnings("WeakerAccess")
        public static final String streamLength = "streamLength";
        public static final String streamDescription = "streamDescription";

        public static final String siteID = "siteID";
        public static final String productID = "productID";
        public static final String progType = "progType";

        public static final String isAirPlay = "isAirPlay";
        public static final String airPlayDuration = "airPlayDuration";
        public static final String switchMethod = "switchMethod";
        public static final String updateInterval = "updateInterval";
        public static final String serverUrl = "serverUrl";

        @SuppressWarnings("WeakerAccess")
        public static final String startupTime = "startupTime";
        @SuppressWarnings("WeakerAccess")
        public static final String errorCode = "errorCode";
        public static final String errorMsg = "errorMsg";
        @SuppressWarnings("WeakerAccess")
        public static final String eventType = "eventType";
        public static final String playTime = "playTime";
        @SuppressWarnings("WeakerAccess")
        public static final String bytesLoaded = "bytesLoaded";
        public static final String bytesLoadedDelta = "bytesLoadedDelta";
        @SuppressWarnings("WeakerAccess")
        public static final String bitrate = "bitrate";
        public static final String cdnName = "cdnName";
        @SuppressWarnings("WeakerAccess")
        public static final String bufferTime = "bufferTime";
        public static final String dropFrameCount = "dropFrameCount";
        public static final String bufferLength = "bufferLength";
        public static final String bandwidth = "bandwidth";
    }

}
