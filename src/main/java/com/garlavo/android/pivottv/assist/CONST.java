/*
 * Collects constant values for player status, bitrate switching and stream types, plus the
 * parameter names in Key and ServerKey. Every member is a constant or an enum, with no behavior of
 * its own.
 */
package com.garlavo.android.pivottv.assist;

public class CONST {

	/**
	 * 客户端类型
	 */
	public enum APPTYPE {
		/**
		 * The constant names are lowercase, so name() and toString() give exactly android_phone
		 * and android_pad.
		 */
		android_phone, android_pad
	}

	/**
	 * 公约版本号
	 */
	public static final String CONVENTION = "0.8.5";

	/**
	 * 窗口模式-全屏
	 */
	public static final String WINDOWS_MODE_FULLSCREEN = "fullscreen";

	/**
	 * 窗口模式-正常屏
	 */
	public static final String WINDOWS_MODE_NORMAL = "normal";

	/**
	 * 浏览计划类型 直播
	 */
	public static final int STREAM_TYPE_LIVE = 0;

	/**
	 * 浏览计划类型 点播
	 */
	public static final int STREAM_TYPE_VOD = 1;

	/**
	 * 流畅性
	 */
	public enum BITRATE {
		/**
		 * The enum form of the switching mode. The string codes below encode only automatic as "0"
		 * and manual as "1", so UNKNOWN has no string counterpart.
		 */
		MANUAL, AUTO, UNKNOWN
	}

	/**
	 * 切换码率的类型 自动
	 */
	public static final String SWITCH_TYPE_AUTO = "0";

	/**
	 * 切换码率的类型 手动
	 */
	public static final String SWITCH_TYPE_MANUL = "1";

	/**
	 * 播放器的状态
	 */
	public enum STATUS {
		/**
		 * Player, bandwidth and activity lifecycle states share one enum, so a switch over it that
		 * handles only player states needs a default branch.
		 */
		OPEN, PREPARED, BUFFERING_START, BUFFERING_STOP, COMPLETION, ERROR, FULLSCREEN, BANDWIDTH_MANUAL, BANDWIDTH_AUTO, CLOSED, VIDEO_RESUME_FAILED, ACTIVITY_RESUME, ACTIVITY_PAUSE, ACTIVITY_DESTROY, RELEASE, UNKNOWN
	}

	/**
	 * 事件的类型
	 */
	public enum EVENTTYPE {
		/**
		 * Separate from STATUS: STOP and ERROR here are event kinds, not the player states
		 * STATUS.ERROR or CLOSED.
		 */
		HEARTBEAT, STOP, ERROR
	}

	public static final int DEFAULT_THREAD_MAX = 3;// 线程池最大
	/**
	 * Equal to Thread.NORM_PRIORITY, which is also 5.
	 */
	public static final int THREAD_PRIORITY_NORMAL = 5;// 线程优先级

	// value type
	public static final int VALUE_ZERO = 0;// 值为0
	/**
	 * A negative value, distinct from VALUE_ZERO and from any real length, which cannot be below
	 * zero.
	 */
	public static final int LIVE_STREAM_LENGTH = -1;// 值为-1
	// Encoding
	public static final String ENCODING_TYPE_UTF_8 = "utf-8";// 编码UTF-8

	/**
	 * Each value is spelled exactly like its field name. Renaming a field must keep the string,
	 * since the string, not the field name, is the value other code sees.
	 */
	public static class Key {

		public static final String windowMode = "windowMode";

		public static final String siteID = "siteID";

		public static final String progType = "progType";

		public static final String enabled = "enabled";

		public static final String appType = "appType";

		public static final String gameID = "gameID";

		public static final String awayTeam = "awayTeam";

		public static final String bytesLoaded = "bytesLoaded";

		public static final String startupTime = "startupTime";

		public static final String serverUrl = "serverUrl";

		public static final String homeTeam = "homeTeam";

		public static final String productID = "productID";

		public static final String dropFrameCount = "dropFrameCount";

		public static final String os = "os";

		public static final String deviceType = "deviceType";

		public static final String code = "code";

		public static final String playTime = "playTime";

		public static final String player = "player";

		public static final String updateInterval = "updateInterval";

		public static final String bytesLoadedDelta = "bytesLoadedDelta";

		public static final String bandwidth = "bandwidth";

		public static final String msgID = "msgID";

		public static final String streamLength = "streamLength";

		public static final String progID = "progID";

		public static final String streamURL = "streamURL";

		public static final String userID = "userID";

		public static final String streamType = "streamType";

		public static final String gameDate = "gameDate";

		public static final String networkType = "networkType";

		public static final String streamDescription = "streamDescription";

		public static final String eventType = "eventType";

		public static final String switchMethod = "switchMethod";

		public static final String airPlayDuration = "airPlayDuration";

		public static final String bitrate = "bitrate";

		public static final String clientID = "clientID";

		public static final String bufferTime = "bufferTime";

		public static final String appVersion = "appVersion";

		public static final String convention = "convention";

		public static final String cdnName = "cdnName";

		public static final String viewID = "viewID";

		public static final String bufferLength = "bufferLength";

		public static final String isAirPlay = "isAirPlay";

	}
	/**
	 * Same rule as Key: every value equals its field name, and appType appears in both classes
	 * with the same text.
	 */
	public static class ServerKey {
		public static final String qosServer = "qosServer";

		public static final String appType = "appType";

		public static final String qosPeriodTime = "qosPeriodTime";

		public static final String qosProductID = "qosProductID";

		public static final String qosEnable = "qosEnable";

		public static final String qosSiteID = "qosSiteID";

	}
}
