/*
 * Records app lifecycle events and custom analytics events, and posts each one as a list of form
 * fields to a configured QoS server. configureEventMeasurement fills a shared common header,
 * stores the server URL and creates the internal tracker. notifyApplicationForeground swaps in a
 * new tracker, sends an install event on first launch, hooks the crash handler and starts a
 * one-thread scheduler that sends a start event and then periodic heartbeats.
 * notifyApplicationBackground queues a stop event and shuts that scheduler down. Every public
 * event and page call forwards to the current tracker and ends in send, which builds a PayLoad
 * from a copy of the header, flattens it into name-value pairs with a hash and hands them to
 * QoSHttpManager. Configuration is expected first, since foregrounding sets neither the URL nor
 * the header.
 */
package com.garlavo.android.tracker.qos;

import android.content.Context;
import android.text.TextUtils;

import com.garlavo.android.tracker.qos.core.QoSHttpManager;
import com.garlavo.android.tracker.qos.core.QoSLogger;
import com.garlavo.android.tracker.qos.core.QoSUtil;
import com.garlavo.android.tracker.qos.event.AppRecord;
import com.garlavo.android.tracker.qos.event.CommonHeader;
import com.garlavo.android.tracker.qos.event.PayLoad;
import com.garlavo.android.tracker.qos.event.QoSEventConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NLQoSEventTracker {

    /**
     * Set by configureEventMeasurement and later read for the eventEnabled switch, the default
     * product ID and the hi field. It stays null until configured and again after
     * clearEventMeasurement, and a null config does not block sending.
     */
    private static QoSEventConfig sConfig;
    /**
     * Template header shared by every send. Setters here and in updateUserId change it in place,
     * and each payload takes its own copy, so later changes do not alter a payload already built.
     */
    private static CommonHeader sCommonHeader = new CommonHeader();
    private static String sQosServerUrl; //QoS server that qos client will send event to.
    /**
     * Replaced only by a positive interval passed to initQosTrack; zero or a negative value keeps
     * the current value, which starts at 30.
     */
    private static long sSecondsInterval = 30; // 30 seconds. QoS Client will send heart beat to QoS server per sSecondsInterval.

    /**
     * Current internal tracker that all public calls forward to. It is null before configuration
     * and after clearEventMeasurement, and each foreground notification replaces it with a new
     * instance.
     */
    private static NLQosEventTrackerInternal sNLQOSEVENTTRACKERINTERNAL;
    /**
     * Handler last installed by initCrashReportsToQoS, kept static so that a later tracker
     * instance can recognize it as already the default and not wrap it again.
     */
    private static Thread.UncaughtExceptionHandler sCrashHandler;

    private NLQoSEventTracker() {
    }

    /**
     * 清空所有configuration相关设置
     */
    public static void clearEventMeasurement() {
        // Only the config, URL and tracker are dropped; the shared header, the interval and the
        // installed crash handler keep their values until a later configuration overwrites the
        // header and interval.
        sConfig = null;
        sQosServerUrl = null;
        sNLQOSEVENTTRACKERINTERNAL = null;
    }

    /**
     * 初始化qos需要的参数
     *
     * @param config
     * @param context
     */
    public static void configureEventMeasurement(QoSEventConfig config, Context context) {
        sConfig = config;
        // sConfig has already been replaced by the argument, so a null config clears it even
        // though setup is refused; a null context leaves the URL, header and tracker as they were.
        if (sConfig == null) {
            QoSLogger.e("QosEventTracker configureEventMeasurement() function QosConfig is null, " +
                    "QosEvent init failed!");
        } else if (context == null) {
            QoSLogger.e("QosEventTracker configureEventMeasurement() function context is null, " +
                    "QosEvent init failed!");
        } else {
            // The user ID is passed as null, so each configuration clears any ID set earlier
            // through updateUserId, which must be called again afterwards.
            initQosTrack(context, sConfig.eventServerUrl, sConfig.eventUpdateInterval,
                    sConfig.siteID, sConfig.productID, sConfig.appType, null);
        }
    }

    /**
     * 设置qos event后台服务器的url及公共参数
     *
     * @param mContext
     * @param qosServerUrl
     * @param secondsInterval
     */
    private static void initQosTrack(Context mContext, String qosServerUrl,
                                     long secondsInterval, String siteID, String productID,
                                     String appType, String userID) {
        // An empty URL stops setup entirely, leaving the tracker, the header and the stored
        // interval untouched.
        if (TextUtils.isEmpty(qosServerUrl)) {
            QoSLogger.e("NLQoSEventTracker initQosTrack() function qosServerUrl is empty, " +
                    "QosEvent init failed!");
        } else {
            // Empty site or product IDs are only logged; setup continues and stores them empty, so
            // the cs and cp fields are later left out.
            if (TextUtils.isEmpty(siteID)) {
                QoSLogger.e("NLQoSEventTracker initQosTrack() function siteId is empty, " +
                        "QosEvent init failed!");
            }
            if (TextUtils.isEmpty(productID)) {
                QoSLogger.e("NLQoSEventTracker initQosTrack() function productId is empty, " +
                        "QosEvent init failed!");
            }

            sQosServerUrl = qosServerUrl;
            // Example: an interval of 60 gives a heartbeat every 60 seconds, while 0 keeps the
            // previous value, which is 30 on first setup.
            if (secondsInterval > 0) {
                sSecondsInterval = secondsInterval;
            }
            // Device, OS, client ID, app version and network type are read once here and are not
            // refreshed by later sends, so the network type reflects the connection at
            // configuration time.
            sCommonHeader.setDeviceType(QoSUtil.getDeviceType());
            sCommonHeader.setOs(QoSUtil.getOsVersion());
            sCommonHeader.setAppType(appType);
            sCommonHeader.setSiteID(siteID);
            sCommonHeader.setProductID(productID);
            sCommonHeader.setUserID(userID);
            sCommonHeader.setClientID(QoSUtil.getClientId(mContext));
            sCommonHeader.setAppVersion(QoSUtil.getAppVersionName(mContext));
            sCommonHeader.setNetworkType(QoSUtil.getNetworkType(mContext));

            // The fresh tracker has nothing scheduled; heartbeats begin only once
            // notifyApplicationForeground replaces it with another instance.
            sNLQOSEVENTTRACKERINTERNAL = new NLQosEventTrackerInternal();
        }
    }

    /**
     * 更新user id
     *
     * @param userId
     */
    public static void updateUserId(String userId) {
        // Changes the shared header in place, so every payload built afterwards carries the new
        // ID, including heartbeats already scheduled; it works even when no tracker exists yet.
        sCommonHeader.setUserID(userId);
    }

    private static void onAppForeground(Context context) {
        if (context == null) {
            QoSLogger.e("NLQoSEventTracker onAppForeground() function context is empty, " +
                    "QosEvent will not start!");
        } else {
            // A new instance is created on every foreground: it gets a new scheduler, a cleared
            // isStopped flag and an empty page map. Any open pages are dropped and the old
            // scheduler is shut down, without an APP_STOP if it was not yet backgrounded.
            if (sNLQOSEVENTTRACKERINTERNAL != null) {
                sNLQOSEVENTTRACKERINTERNAL.scheduler.shutdown();
            }
            sNLQOSEVENTTRACKERINTERNAL = new NLQosEventTrackerInternal();
            //检查是否是初次安装运行,并第一次收集App Installation event
            boolean isNewLaunch = QoSUtil.isNewLaunch(context);
            // The install event goes through the static event method, which now reaches the
            // instance created just above, and updateLaunchApp is called only after that call
            // returns.
            if (isNewLaunch) {
                event(PayLoad.SendType.APP_INSTALLATION.getValue());
                QoSUtil.updateLaunchApp(context);
            }
            if (sNLQOSEVENTTRACKERINTERNAL != null) {
                // The crash hook is attempted on every foreground; the sCrashHandler check inside
                // keeps repeated calls from stacking wrappers.
                sNLQOSEVENTTRACKERINTERNAL.initCrashReportsToQoS();
                sNLQOSEVENTTRACKERINTERNAL.appForeground();
            }
        }
    }

    private static void onAppBackground() {
        if (sNLQOSEVENTTRACKERINTERNAL != null) {
            sNLQOSEVENTTRACKERINTERNAL.appBackground();
        }
    }

    /**
     * qos start heart beat thread and upload 'APP_START' status to server.
     */
    public static void notifyApplicationForeground(Context context) {
        // Calling this twice without a background in between restarts the start event and
        // heartbeat schedule on a new tracker.
        onAppForeground(context);
    }

    /**
     * qos stop heart beat thread and upload 'APP_STOP' status to server when App in background.
     */
    public static void notifyApplicationBackground() {
        // With no tracker this does nothing and logs nothing, unlike the event methods.
        onAppBackground();
    }


    /**
     * Tracks a custom event.
     *
     * @param eventType
     * @see #event(String, String)
     * @see #event(String, String, java.lang.Number)
     * @see #event(String, String, java.util.Map, java.lang.Number)
     */
    public static void event(String eventType) {
        // All public event and page methods share this guard: with no tracker the call is logged
        // at info level and dropped, not kept for later.
        if (sNLQOSEVENTTRACKERINTERNAL == null) {
            QoSLogger.i("NLQoSEventTracker event() function sNLQOSEVENTTRACKERINTERNAL is null, " +
                    "so event will not send to qos server, please check.");
        } else {
            sNLQOSEVENTTRACKERINTERNAL.event(eventType);
        }
    }

    /**
     * Tracks a custom event.
     *
     * @param eventType
     * @param category
     * @see #event(String)
     * @see #event(String, String, java.lang.Number)
     * @see #event(String, String, java.util.Map, java.lang.Number)
     */
    public static void event(String eventType, String category) {
        if (sNLQOSEVENTTRACKERINTERNAL == null) {
            QoSLogger.i("NLQoSEventTracker event() function sNLQOSEVENTTRACKERINTERNAL is null, " +
                    "so event will not send to qos server, please check.");
        } else {
            sNLQOSEVENTTRACKERINTERNAL.event(eventType, category);
        }
    }

    /**
     * Tracks a custom event.
     *
     * @param eventType
     * @param category
     * @param value
     * @see #event(String)
     * @see #event(String, String)
     * @see #event(String, String, java.util.Map, java.lang.Number)
     */
    public static void event(String eventType, String category, Number value) {
        if (sNLQOSEVENTTRACKERINTERNAL == null) {
            QoSLogger.i("NLQoSEventTracker event() function sNLQOSEVENTTRACKERINTERNAL is null, " +
                    "so event will not send to qos server, please check.");
        } else {
            sNLQOSEVENTTRACKERINTERNAL.event(eventType, category, value);
        }
    }

    /**
     * Tracks a custom event.
     *
     * @param eventType
     * @param category
     * @param secondLevelCategory
     * @see #event(String)
     * @see #event(String, String)
     * @see #event(String, String, java.lang.Number)
     * @see #event(String, String, java.util.Map, java.util.Map, java.lang.Number)
     */
    public static void event(String eventType, String category, Map<String, String> secondLevelCategory, Number value) {
        if (sNLQOSEVENTTRACKERINTERNAL == null) {
            QoSLogger.i("NLQoSEventTracker event() function sNLQOSEVENTTRACKERINTERNAL is null, " +
                    "so event will not send to qos server, please check.");
        } else {
            sNLQOSEVENTTRACKERINTERNAL.event(eventType, category, secondLevelCategory, value);
        }
    }

    /**
     * Tracks a custom event.
     *
     * @param eventType
     * @param category
     * @param secondLevelCategory
     * @param properties
     * @see #event(String)
     * @see #event(String, String)
     * @see #event(String, String, java.lang.Number)
     * @see #event(String, String, java.util.Map, java.lang.Number)
     */
    public static void event(String eventType, String category,
                             Map<String, String> secondLevelCategory,
                             Map<String, String> properties, Number value) {
        if (sNLQOSEVENTTRACKERINTERNAL == null) {
            QoSLogger.i("NLQoSEventTracker event() function sNLQOSEVENTTRACKERINTERNAL is null, " +
                    "so event will not send to qos server, please check.");
        } else {
            // These event forms use the configured product ID, while the eventWithProductId forms
            // below replace it for one call.
            sNLQOSEVENTTRACKERINTERNAL.event(eventType, category, secondLevelCategory, properties, value);
        }
    }

    /**
     * Tracks a custom event.
     *
     * @param eventType
     * @param productId
     * @see #event(String, String)
     */
    public static void eventWithProductId(String eventType, String productId) {
        // The given product ID replaces the configured one in this event's cp field and hash; an
        // empty ID leaves the field out rather than falling back to the configured one.
        if (sNLQOSEVENTTRACKERINTERNAL == null) {
            QoSLogger.i("NLQoSEventTracker event() function sNLQOSEVENTTRACKERINTERNAL is null, " +
                    "so event will not send to qos server, please check.");
        } else {
            sNLQOSEVENTTRACKERINTERNAL.eventWithProductId(eventType, productId);
        }
    }

    /**
     * Tracks a custom event.
     *
     * @param eventType
     * @param category
     * @param productId
     * @see #event(String, String)
     */
    public static void eventWithProductId(String eventType, String category, String productId) {
        if (sNLQOSEVENTTRACKERINTERNAL == null) {
            QoSLogger.i("NLQoSEventTracker event() function sNLQOSEVENTTRACKERINTERNAL is null, " +
                    "so event will not send to qos server, please check.");
        } else {
            sNLQOSEVENTTRACKERINTERNAL.eventWithProductId(eventType, category, productId);
        }
    }

    /**
     * Tracks a custom event.
     *
     * @param eventType
     * @param category
     * @param secondLevelCategory
     * @param productId
     * @see #event(String, String, java.util.Map, java.lang.Number)
     */
    public static void eventWithProductId(String eventType, String category,
                                          Map<String, String> secondLevelCategory, String productId) {
        if (sNLQOSEVENTTRACKERINTERNAL == null) {
            QoSLogger.i("NLQoSEventTracker event() function sNLQOSEVENTTRACKERINTERNAL is null, " +
                    "so event will not send to qos server, please check.");
        } else {
            sNLQOSEVENTTRACKERINTERNAL.eventWithProductId(eventType, category, secondLevelCategory, productId);
        }
    }

    /**
     * Tracks a custom event.
     *
     * @param eventType
     * @param category
     * @param secondLevelCategory
     * @param properties
     * @param productId
     * @see #event(String, String, java.util.Map, java.util.Map, java.lang.Number)
     */
    public static void eventWithProductId(String eventType, String category,
                                          Map<String, String> secondLevelCategory, Map<String, String> properties, String productId) {
        if (sNLQOSEVENTTRACKERINTERNAL == null) {
            QoSLogger.i("NLQoSEventTracker event() function sNLQOSEVENTTRACKERINTERNAL is null, " +
                    "so event will not send to qos server, please check.");
        } else {
            sNLQOSEVENTTRACKERINTERNAL.eventWithProductId(eventType, category, secondLevelCategory, properties, productId);
        }
    }

    /**
     * Tracks a custom event.
     *
     * @param eventType
     * @param category
     * @param secondLevelCategory
     * @param properties
     * @param value
     * @param productId
     * @see #event(String, String, java.util.Map, java.util.Map, java.lang.Number)
     */
    public static void eventWithProductId(String eventType, String category,
                                          Map<String, String> secondLevelCategory, Map<String, String> properties, Number value, String productId) {
        if (sNLQOSEVENTTRACKERINTERNAL == null) {
            QoSLogger.i("NLQoSEventTracker event() function sNLQOSEVENTTRACKERINTERNAL is null, " +
                    "so event will not send to qos server, please check.");
        } else {
            sNLQOSEVENTTRACKERINTERNAL.eventWithProductId(eventType, category, secondLevelCategory, properties, value, productId);
        }
    }

    /**
     * Tracks a custom event.
     *
     * @param pageName
     * @see #stopPageWithProductId(String, String)
     */
    public static void stopPage(String pageName) {
        if (sNLQOSEVENTTRACKERINTERNAL == null) {
            QoSLogger.i("NLQoSEventTracker event() function sNLQOSEVENTTRACKERINTERNAL is null, " +
                    "so event will not send to qos server, please check.");
        } else {
            // Has effect only for a page name earlier passed to startPage or
            // startPageWithProductId on the same tracker; a foreground in between loses the entry.
            sNLQOSEVENTTRACKERINTERNAL.stopPage(pageName);
        }
    }

    /**
     * Tracks a custom event.
     *
     * @param pageName
     * @param productId
     * @see #stopPage(String)
     */
    public static void stopPageWithProductId(String pageName, String productId) {
        if (sNLQOSEVENTTRACKERINTERNAL == null) {
            QoSLogger.i("NLQoSEventTracker event() function sNLQOSEVENTTRACKERINTERNAL is null, " +
                    "so event will not send to qos server, please check.");
        } else {
            sNLQOSEVENTTRACKERINTERNAL.stopPageWithProductId(pageName, productId);
        }
    }

    /**
     * Tracks a custom event.
     *
     * @param pageName
     * @see #startPageWithProductId(String, String)
     */
    public static void startPage(String pageName) {
        if (sNLQOSEVENTTRACKERINTERNAL == null) {
            QoSLogger.i("NLQoSEventTracker event() function sNLQOSEVENTTRACKERINTERNAL is null, " +
                    "so event will not send to qos server, please check.");
        } else {
            // Sends an enter-page event right away and stores the start time used by the matching
            // stop call to compute the view duration.
            sNLQOSEVENTTRACKERINTERNAL.startPage(pageName);
        }
    }

    /**
     * Tracks a custom event.
     *
     * @param pageName
     * @param productId
     * @see #startPage(String)
     */
    public static void startPageWithProductId(String pageName, String productId) {
        if (sNLQOSEVENTTRACKERINTERNAL == null) {
            QoSLogger.i("NLQoSEventTracker event() function sNLQOSEVENTTRACKERINTERNAL is null, " +
                    "so event will not send to qos server, please check.");
        } else {
            sNLQOSEVENTTRACKERINTERNAL.startPageWithProductId(pageName, productId);
        }
    }

    /**
     * Each instance owns one scheduler, one page timing map and one stopped flag, and is discarded
     * when the next foreground creates a replacement.
     */
    private static class NLQosEventTrackerInternal {
        /**
         * Maps a page name to its start time in milliseconds. A second start with the same name
         * overwrites the time, and a stop removes the entry.
         */
        private HashMap<String, Long> pages = new HashMap<>();
        /**
         * Set once by appBackground; it makes later heartbeats skip and a second background call
         * return early. It is volatile because the scheduler thread reads it.
         */
        private volatile boolean isStopped;

        /**
         * Carries the record built by eventWithProductId to collectingCustomData within the same
         * send call, so the payload picks up the event just recorded.
         */
        private volatile AppRecord mAppRecord;
        /**
         * A single worker thread runs the start, heartbeat and stop tasks one at a time, in the
         * order they were scheduled.
         */
        ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

        /**
         * 打开新页面 标记
         *
         * @param pageName
         */
        public void startPage(String pageName) {
            if (TextUtils.isEmpty(pageName)) {
                QoSLogger.e("NLQoSEventTracker startPage() function parameter pageName is empty, " +
                        "QosEvent will not record this event!");
            } else {
                pages.put(pageName, System.currentTimeMillis());
                // The enter event carries the page name as its category and 0 as its value.
                event(PayLoad.SendType.APP_ENTER_PAGE.getValue(), pageName, null, null, 0);
            }
        }

        public void startPageWithProductId(String pageName, String productId) {
            if (TextUtils.isEmpty(pageName)) {
                QoSLogger.e("NLQoSEventTracker startPage() function parameter pageName is empty, " +
                        "QosEvent will not record this event!");
            } else {
                pages.put(pageName, System.currentTimeMillis());
                // Same as startPage, but the given product ID is used for this enter event only.
                eventWithProductId(PayLoad.SendType.APP_ENTER_PAGE.getValue(),
                        pageName, null, null, 0, productId);
            }
        }

        /**
         * 关闭页面 标记
         *
         * @param pageName
         */
        public void stopPage(String pageName) {
            if (TextUtils.isEmpty(pageName)) {
                QoSLogger.e("NLQoSEventTracker stopPage() function parameter mPageName is empty, " +
                        "QosEvent will not record this event!");
            } else if (pages.containsKey(pageName)) {
                long currTime = System.currentTimeMillis();
                // Example: start at 10,000 ms and stop at 12,700 ms give 2,700 ms; 2,700 / 1000 is
                // integer division, so 2 is sent as the seconds value.
                long duration = currTime - pages.get(pageName);
                // A stop within 500 ms sends no view event, but the entry is still removed below.
                if (duration > 500L) {
                    long durationSecond = Math.round(duration / 1000);
                    event(PayLoad.SendType.APP_PAGE_VIEW.getValue(), pageName, null, null, durationSecond);
                }
                pages.remove(pageName);
            }
        }

        public void stopPageWithProductId(String pageName, String productId) {
            if (TextUtils.isEmpty(pageName)) {
                QoSLogger.e("NLQoSEventTracker stopPage() function parameter mPageName is empty, " +
                        "QosEvent will not record this event!");
            } else if (pages.containsKey(pageName)) {
                long currTime = System.currentTimeMillis();
                long duration = currTime - pages.get(pageName);
                if (duration > 500L) {
                    long durationSecond = Math.round(duration / 1000);
                    // Same timing as stopPage, with the given product ID used for this view event.
                    eventWithProductId(PayLoad.SendType.APP_PAGE_VIEW.getValue(),
                            pageName, null, null, durationSecond, productId);
                }
                pages.remove(pageName);
            }
        }

        /**
         * 初始化设置当App发生Crash时，向服务器发消息
         */
        public void initCrashReportsToQoS() {
            // The default handler already installed is kept, and the crash is passed on to it.
            // The event is sent from a new thread, so whether it gets out before the
            // process dies is not determined here.
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            // Nothing is done only when the current default is this class's own handler; if
            // another handler was installed after it, a new wrapper is built around that one.
            if (previous != null && previous == sCrashHandler) {
                return;
            }
            sCrashHandler = new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    new Thread() {
                        @Override
                        public void run() {
                            // This call resolves to the event method of the internal instance that
                            // installed the handler, not to whichever instance is current when the
                            // crash happens.
                            event(PayLoad.SendType.APP_CRASH.getValue());
                        }
                    }.start();
                    // With no earlier default handler the crash is not passed on after the event
                    // thread is started.
                    if (previous != null) {
                        previous.uncaughtException(thread, ex);
                    }
                }
            };
            Thread.setDefaultUncaughtExceptionHandler(sCrashHandler);
        }

        /**
         * The shorter overloads fill in a null category or null maps and a value of 0, and all of
         * them end in the six-argument eventWithProductId.
         */
        public void event(String eventType) {
            event(eventType, null);
        }

        public void eventWithProductId(String eventType, String productId) {
            eventWithProductId(eventType, null, productId);
        }

        public void event(String eventType, String category) {
            event(eventType, category, 0);
        }

        public void eventWithProductId(String eventType, String category, String productId) {
            eventWithProductId(eventType, category, 0, productId);
        }

        public void event(String eventType, String category, Number value) {
            event(eventType, category, null, null, value);
        }

        public void eventWithProductId(String eventType, String category, Number value, String productId) {
            eventWithProductId(eventType, category, null, value, productId);
        }

        public void event(String eventType, String category, Map<String, String> secondLevelCategory) {
            event(eventType, category, secondLevelCategory, null, 0);
        }

        public void eventWithProductId(String eventType, String category,
                                       Map<String, String> secondLevelCategory, String productId) {
            eventWithProductId(eventType, category, secondLevelCategory, 0, productId);
        }

        public void event(String eventType, String category,
                          Map<String, String> secondLevelCategory, Number value) {
            event(eventType, category, secondLevelCategory, null, value);
        }

        public void eventWithProductId(String eventType, String category,
                                       Map<String, String> secondLevelCategory, Number value, String productId) {
            eventWithProductId(eventType, category, secondLevelCategory, null, value, productId);
        }

        public void eventWithProductId(String eventType, String category,
                                       Map<String, String> secondLevelCategory, Map<String, String> properties, String productId) {
            eventWithProductId(eventType, category, secondLevelCategory, properties, 0, productId);
        }

        public void event(String eventType, String category, Map<String, String> secondLevelCategory,
                          Map<String, String> properties, Number value) {
            // The default product ID is read from the config at call time; with no config it is
            // null and the cp field is left out.
            eventWithProductId(eventType, category, secondLevelCategory, properties, value,
                    sConfig != null ? sConfig.productID : null);
        }

        public void eventWithProductId(String eventType, String category, Map<String, String> secondLevelCategory,
                                       Map<String, String> properties, Number value, String productId) {
            if (TextUtils.isEmpty(eventType)) {
                QoSLogger.e("NLQoSEventTracker eventWithProductId() function parameter eventId is empty, " +
                        "QosEvent will not record this event!");
            } else if (sConfig != null && !sConfig.eventEnabled) {
                QoSLogger.i("NLQoSEventTracker eventWithProductId() function qosEventEnabled is false OR " +
                        "eventServerUrl is NULL OR eventUpdateInterval < 0 , so Qos Event will not send any thing!");
            } else {
                AppRecord appRecord = new AppRecord();
                appRecord.setEventType(eventType);
                appRecord.setCategory(category);
                appRecord.putAllSecondLevelCategory(secondLevelCategory);
                appRecord.putAllProperties(properties);
                appRecord.setValue(value);
                // The record is stored in the field, not passed as an argument, because
                // collectingCustomData reads it from there.
                mAppRecord = appRecord;

                // Custom events are sent on the caller's thread, not through the scheduler, so
                // they are not held back by isStopped or by a shut-down scheduler.
                send(PayLoad.SendType.APP_CUSTOM, productId);
            }
        }

        private PayLoad collectingCommonData(PayLoad.SendType sendType) {
            return collectingCommonData(sendType, null);
        }

        private PayLoad collectingCommonData(PayLoad.SendType sendType, String productId) {
            PayLoad payLoad = new PayLoad();
            //注意此处，需要对common header deep copy,不能直接赋值
            CommonHeader tempCommonHeader = sCommonHeader.getCopy();
            // Example: a null or empty productId clears the copy's product, so cp is left out and
            // the hash gets an empty part, while "abc" gives cp=abc.
            if (!TextUtils.isEmpty(productId)) {
                tempCommonHeader.setProductID(productId);
            } else {
                tempCommonHeader.setProductID(null);
            }
            payLoad.setCommonHeader(tempCommonHeader);

            // The timestamp is taken when the payload is built, in milliseconds since the epoch,
            // and feeds both the ct field and the hash.
            payLoad.setTimestamp(System.currentTimeMillis());
            payLoad.setSendType(sendType);

            return payLoad;
        }

        private PayLoad collectingCustomData() {
            return collectingCustomData(null);
        }

        /**
         * Always built with send type APP_CUSTOM; the event's own name travels in the record's
         * event type.
         */
        private PayLoad collectingCustomData(String productId) {
            PayLoad payLoad = collectingCommonData(PayLoad.SendType.APP_CUSTOM, productId);
            payLoad.setAppRecord(mAppRecord);

            return payLoad;
        }

        private void appForeground() {
            // The same switch as for custom events: only an explicit eventEnabled of false skips
            // the lifecycle schedule.
            if (sConfig != null && !sConfig.eventEnabled) {
                QoSLogger.i("NLQoSEventTracker appForeground() function qosEventEnabled is false OR " +
                        "eventServerUrl is NULL OR eventUpdateInterval < 0 , so Qos Event will not send any thing!");
            } else {
                scheduler.schedule(new Runnable() {
                    @Override
                    public void run() {
                        // Start, heartbeat and stop go through send(sendType) with no product ID,
                        // so their payloads carry no cp field.
                        send(PayLoad.SendType.APP_START);
                    }
                }, 0, TimeUnit.SECONDS);

                // With a fixed delay, the first heartbeat comes one full interval after foreground
                // and each later one an interval after the previous send ends, so a slow request
                // pushes later heartbeats back.
                scheduler.scheduleWithFixedDelay(new Runnable() {
                    @Override
                    public void run() {
                        // Heartbeats already queued when background is requested are skipped here
                        // instead of being sent after the stop event.
                        if (!isStopped) {
                            send(PayLoad.SendType.APP_HB);
                        }
                    }
                }, sSecondsInterval, sSecondsInterval, TimeUnit.SECONDS);
            }
        }

        private void appBackground() {
            if (sConfig != null && !sConfig.eventEnabled) {
                QoSLogger.i("NLQoSEventTracker appForeground() function qosEventEnabled is false OR " +
                        "eventServerUrl is NULL OR eventUpdateInterval < 0 , so Qos Event will not send any thing!");
            } else {
                // A second background call on the same tracker returns here, so the stop event is
                // queued at most once per instance.
                if (isStopped) {
                    return;
                }
                isStopped = true;
                scheduler.schedule(new Runnable() {
                    @Override
                    public void run() {
                        send(PayLoad.SendType.APP_STOP);
                        // Shutdown runs inside the task so that it follows the stop send. Under
                        // the default policy of the executor from newScheduledThreadPool, the
                        // periodic heartbeat task does not continue after shutdown.
                        scheduler.shutdown();
                    }
                }, 0, TimeUnit.SECONDS);
            }
        }

        private void send(PayLoad.SendType sendType) {
            send(sendType, null);
        }

        /**
         * Any send type without a case in the switch below leaves payLoad null, and the call is
         * only logged.
         */
        private void send(PayLoad.SendType sendType, String productId) {
            if (sendType == null) {
                QoSLogger.i("NLQoSEventTracker send() function sendType is null, please check.");
                return;
            }

            PayLoad payLoad = null;

            switch (sendType) {
                case APP_START:
                    payLoad = collectingCommonData(sendType, productId);
                    break;
                case APP_HB:
                case APP_STOP:
                    payLoad = collectingCommonData(sendType, productId);
                    break;
                case APP_CUSTOM:
                    payLoad = collectingCustomData(productId);
                    break;
            }

            if (payLoad != null) {
                List<NameValuePair> nameValuePairList = generateNameValuePair(sendType, payLoad);
                // The URL is read at send time, so a configure or clear call changes where
                // heartbeats already scheduled are sent.
                QoSHttpManager.request(sQosServerUrl, nameValuePairList);
            } else {
                QoSLogger.e("NLQoSEventTracker send() function QosEvent collectingData function is null, " +
                        "so will do nothing! ");
            }
        }

        private List<NameValuePair> generateNameValuePair(PayLoad.SendType sendType, PayLoad payLoad) {
            // Fields are added in a fixed order: hv, hh, hs and hi, then the c fields, then ct,
            // then the p fields; each field with an empty value is left out.
            List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
            String value;

            //hv http protocol version 2.3
            nameValuePairList.add(new BasicNameValuePair("hv", "2.3"));

            //hh Hash Code
            String hashCode = obtainHashCode(sendType, payLoad);
            // String.valueOf of an int is never empty, so hh is always present.
            if (!TextUtils.isEmpty(hashCode)) {
                nameValuePairList.add(new BasicNameValuePair("hh", hashCode));
            }

            //hs Http Send Type
            nameValuePairList.add(new BasicNameValuePair("hs", sendType.getValue()));

            //hi Heart Beat Intervals
            QoSEventConfig config = sConfig;
            // When a config exists its eventUpdateInterval is reported as given; the stored
            // interval is used only when there is no config.
            nameValuePairList.add(new BasicNameValuePair("hi",
                    String.valueOf(config != null ? config.eventUpdateInterval : sSecondsInterval)));


            //common header  prefix is 'c'
            CommonHeader commonHeader = payLoad.getCommonHeader();
            if (commonHeader != null) {
                //cs Site ID
                value = commonHeader.getSiteID();
                if (!TextUtils.isEmpty(value)) {
                    nameValuePairList.add(new BasicNameValuePair("cs", value));
                }

                //cp Product ID
                if (!TextUtils.isEmpty(commonHeader.getProductID())) {
                    nameValuePairList.add(new BasicNameValuePair("cp", commonHeader.getProductID()));
                }

                //ca App Type
                value = commonHeader.getAppType();
                if (!TextUtils.isEmpty(value)) {
                    nameValuePairList.add(new BasicNameValuePair("ca", value));
                }

                //cn Network Type
                value = commonHeader.getNetworkType();
                if (!TextUtils.isEmpty(value)) {
                    nameValuePairList.add(new BasicNameValuePair("cn", value));
                }

                //cav App version
                value = commonHeader.getAppVersion();
                if (!TextUtils.isEmpty(value)) {
                    nameValuePairList.add(new BasicNameValuePair("cav", value));
                }

                //cu User ID
                value = commonHeader.getUserID();
                if (!TextUtils.isEmpty(value)) {
                    nameValuePairList.add(new BasicNameValuePair("cu", value));
                }


                //cc  Client ID
                value = commonHeader.getClientID();
                if (!TextUtils.isEmpty(value)) {
                    nameValuePairList.add(new BasicNameValuePair("cc", value));
                }

                //cd Device Type
                value = commonHeader.getDeviceType();
                if (!TextUtils.isEmpty(value)) {
                    nameValuePairList.add(new BasicNameValuePair("cd", value));
                }


                //co OS version
                value = commonHeader.getOs();
                if (!TextUtils.isEmpty(value)) {
                    nameValuePairList.add(new BasicNameValuePair("co", value));
                }
            }

            //ct TimeStamp
            value = String.valueOf(payLoad.getTimestamp());
            // String.valueOf of a long is never empty, so ct is always present.
            if (!TextUtils.isEmpty(value)) {
                nameValuePairList.add(new BasicNameValuePair("ct", value));
            }


            //event record prefix is 'p'
            AppRecord appRecord = payLoad.getAppRecord();
            if (appRecord != null) {
                //pe Event Type
                value = appRecord.getEventType();
                if (!TextUtils.isEmpty(value)) {
                    nameValuePairList.add(new BasicNameValuePair("pe", value));
                }

                //pv 自定义的值
                value = String.valueOf(appRecord.getValue());
                // Custom events made by the shorter overloads carry the default value 0, so they
                // send pv=0.
                if (!TextUtils.isEmpty(value)) {
                    nameValuePairList.add(new BasicNameValuePair("pv", value));
                }

                //pc Event Category
                value = appRecord.getCategory();
                if (!TextUtils.isEmpty(value)) {
                    nameValuePairList.add(new BasicNameValuePair("pc", value));
                }

                //ps.XXX Secondary Category
                Map<String, String> secondary = appRecord.getSecondLevelCategory();
                // Each entry goes out as "ps." plus its key, for example {"genre":"news"} gives
                // ps.genre=news, and entries with empty values are dropped; properties below
                // follow the same rule with "pp.".
                if (secondary != null && secondary.size() > 0) {
                    Set<String> secondaryKeySet = secondary.keySet();
                    for (String secondaryKey : secondaryKeySet) {
                        String secondaryValue = secondary.get(secondaryKey);
                        if (!TextUtils.isEmpty(secondaryValue)) {
                            nameValuePairList.add(new BasicNameValuePair("ps." + secondaryKey, secondaryValue));
                        }
                    }
                }

                //pp.XXX 自定义的key value
                Map<String, String> property = appRecord.getProperties();
                if (property != null && property.size() > 0) {
                    Set<String> propertyKeySet = property.keySet();
                    for (String propertyKey : propertyKeySet) {
                        String propertyValue = property.get(propertyKey);
                        if (!TextUtils.isEmpty(propertyValue)) {
                            nameValuePairList.add(new BasicNameValuePair("pp." + propertyKey, propertyValue));
                        }
                    }
                }
            }

            return nameValuePairList;
        }

        /**
         * The hash concatenates, with no separators, the send type, the nine header fields and the
         * timestamp, plus event type, value and category for custom events, with an empty string
         * for each empty field; its String.hashCode is returned in decimal and may be negative.
         * The maps, hv and hi are not covered, and moving characters between neighbouring fields
         * gives the same input, for example site "ab" with product "c" and site "a" with product
         * "bc".
         */
        private String obtainHashCode(PayLoad.SendType sendType, PayLoad payLoad) {
            CommonHeader commonHeader = payLoad.getCommonHeader();

            StringBuilder stringBuffer = new StringBuilder();
            stringBuffer.append(sendType.getValue());
            //common header  prefix is 'c'
            //cs Site ID
            String value = commonHeader.getSiteID();
            stringBuffer.append((TextUtils.isEmpty(value) ? "" : value));
            //cp Product ID
            value = commonHeader.getProductID();
            stringBuffer.append((TextUtils.isEmpty(value) ? "" : value));
            //ca App Type
            value = commonHeader.getAppType();
            stringBuffer.append((TextUtils.isEmpty(value) ? "" : value));
            //cn Network Type
            value = commonHeader.getNetworkType();
            stringBuffer.append((TextUtils.isEmpty(value) ? "" : value));
            //cav App version
            value = commonHeader.getAppVersion();
            stringBuffer.append((TextUtils.isEmpty(value) ? "" : value));
            //cu User ID
            value = commonHeader.getUserID();
            stringBuffer.append((TextUtils.isEmpty(value) ? "" : value));
            //cc  Client ID
            value = commonHeader.getClientID();
            stringBuffer.append((TextUtils.isEmpty(value) ? "" : value));
            //cd Device Type
            value = commonHeader.getDeviceType();
            stringBuffer.append((TextUtils.isEmpty(value) ? "" : value));
            //co OS version
            value = commonHeader.getOs();
            stringBuffer.append((TextUtils.isEmpty(value) ? "" : value));
            //ct TimeStamp
            value = String.valueOf(payLoad.getTimestamp());
            stringBuffer.append((TextUtils.isEmpty(value) ? "" : value));


            //event record prefix is 'p'
            AppRecord appRecord = payLoad.getAppRecord();
            // Lifecycle payloads have no record, so their hash input ends at the timestamp.
            if (appRecord != null) {
                //pe Event Type
                value = appRecord.getEventType();
                stringBuffer.append((TextUtils.isEmpty(value) ? "" : value));

                //pv 自定义的值
                value = String.valueOf(appRecord.getValue());
                stringBuffer.append((TextUtils.isEmpty(value) ? "" : value));

                //pc Event Category
                value = appRecord.getCategory();
                stringBuffer.append((TextUtils.isEmpty(value) ? "" : value));

            }
            return String.valueOf(stringBuffer.toString().hashCode());
        }
    }
}
