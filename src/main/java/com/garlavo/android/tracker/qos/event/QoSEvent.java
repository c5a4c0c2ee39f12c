package com.garlavo.android.tracker.qos.event;

public class QoSEvent
{

    /**
     * Sent as the event version alongside each event, so changing it alters what the server
     * receives.
     */
    public static final String EVENT_VERSION = "2.3";

    private QoSEvent()
    {
    }

    /**
     * Short wire keys for page fields; each key string must stay unique and stable for the server.
     */
    public static class PKey
    {
        /**
         * category 功能板块 如 首页 模块等 必填
         */
        public static final String category = "pc";

        /**
         * secondLevelCategories 二级分类 人为分组用 选填
         */
        public static final String secondLevelCategories = "ps";

        /**
         * eventType 事件类型 点击 上下翻页 左右滑动等 选填
         */
        public static final String eventType = "pe";

        /**
         * 事件值 跟具体事件关联 选填
         */
        public static final String value = "pv";

        /**
         * 扩展属性
         */
        public static final String properties = "pp";
    }

    /**
     * Short wire keys for common header fields.
     */
    public static class CKey
    {
        /**
         * 当前的时间戳
         */
        public static final String timestamp = "ct";

        /**
         * 用户ID 登录接口时为NULL 登录成后则为uuid和userID
         */
        public static final String userID = "cu";

        /**
         * 设备类型
         */
        public static final String deviceType = "cd";

        /**
         * 站点ID
         */
        public static final String siteID = "cs";

        /**
         * 网络类型 WIFI 2G 3G
         */
        public static final String networkType = "cn";

        /**
         * 客户端ID Android APP\iOS APP\H5
         */
        public static final String clientID = "cc";

        /**
         * Android OS\IOS OS
         */
        public static final String os = "co";

        /**
         * HlsSDK ExoplayerSDK等
         */
        public static final String appType = "ca";

        /**
         * 业务应用的版本号
         */
        public static final String appVersion = "cav";

        /**
         * 数字产品ID 负责直播或回看
         */
        public static final String productID = "cp";
    }

    /**
     * Short wire keys for heartbeat and send metadata; values of sendType come from
     * PayLoad.SendType.
     */
    public static class HKey
    {
        /**
         * 心跳间隔 毫秒计算
         */
        public static final String heartbeat_interval = "hi";

        /**
         * 发送类型 APP_START APP_HB APP_STOP
         */
        public static final String sendType = "hs";

        /**
         * 事件版本
         */
        public static final String version = "hv";

        /**
         * 是否是硬编码触发
         */
        public static final String hardcoded = "hh";
    }
}
