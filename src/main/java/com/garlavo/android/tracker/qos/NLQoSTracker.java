/*
 * Reports playback quality-of-service events for one player session to a server configured once
 * for the whole process. The track methods only store playback figures such as position, bitrate,
 * bytes loaded and dropped frames. A heartbeat Timer, and the stop and error calls, copy the
 * latest figures into the QoSParams and send them through QoSHttpManager. The static config must
 * be set before the constructor runs, and trackOpen must set the timer period before startTrack
 * has any effect. After a stop or error event the params are dropped, and the instance ignores
 * every later call.
 */
package com.garlavo.android.tracker.qos;

import android.os.SystemClock;

import com.garlavo.android.tracker.qos.bean.QoSConfig;
import com.garlavo.android.tracker.qos.bean.QoSParams;
import com.garlavo.android.tracker.qos.core.QoSHttpManager;
import com.garlavo.android.tracker.qos.core.QoSLogger;
import com.garlavo.android.tracker.qos.core.QoSUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.util.EntityUtils;

public class NLQoSTracker implements Timer.EventsListener {

    /**
     * Process-wide settings shared by every tracker. While it is null, isEnabled() is false for
     * all instances and throwException() only logs.
     */
    private static QoSConfig sConfig;

    public static final int EVENT_TYPE_HEARTBEAT = 1;
    public static final int EVENT_TYPE_STOP = 2;
    public static final int EVENT_TYPE_ERROR = 3;

    /**
     * Message counter for the session: each sent event takes the next value, starting at 0, and
     * clear() sets it back to 0.
     */
    private final AtomicInteger mID = new AtomicInteger(0);
    private final Timer mTimer;
    private QoSParams mParams;

    private final QoSHttpEventsListener mRequestListener;
    private final long mUpdateInterval;

    /**
     * When true, positions are recorded as -1, and heartbeat play time is estimated from the
     * message count instead.
     */
    private boolean mLiveStreamType;

    /**
     * Boxed so that null means no window mode has been recorded yet, which forces the first
     * trackWindowMode call to store its value.
     */
    private Boolean mFullscreenMode;

    private int mDropFrameCount;
    private long mBytesLoaded;
    private long mDuraion;
    private int mBitrate;
    private long mPlayTime;

    /**
     * If the config or params are missing, every field stays null or zero, so isEnabled() is false
     * and each later call does nothing. In strict mode the constructor throws instead.
     */
    public NLQoSTracker(QoSParams params) {
        final QoSConfig config = sConfig;
        if (config == null ||  params == null) {
            mParams = null;
            mTimer = null;
            mRequestListener = null;
            mUpdateInterval = 0;
            String msg;
            if (config == null) {
                msg = "qos config can not be null! please call configureAppMeasurement(...) first.";
            } else {
                msg = "qos params can not be null!";
            }
            throwException(msg);
        } else {
            params.fill(config);
            mParams = params;
            mTimer = new Timer(this);
            mRequestListener = new QoSHttpEventsListener();
            mLiveStreamType = false;
            // The config interval is multiplied into milliseconds, e.g. 10 becomes 10000, which
            // the timer keeps as is because it exceeds 1000.
            mUpdateInterval = config.updateInterval * 1000L;
            // mFullscreenMode is still null here, so the initial mode is always stored.
            trackWindowMode(mParams.isFullscreen());
        }
    }

    public static void configureAppMeasurement(QoSConfig config) {
        sConfig = config;
    }

    public static QoSConfig providQosConfig() {
        return sConfig;
    }

    /**
     * In strict mode misuse becomes an IllegalArgumentException. Otherwise, including when no
     * config is set, the message is only logged.
     */
    public static void throwException(String exceptionDes) {
        final boolean throwException = sConfig != null && sConfig.strictMode;
        if (throwException) {
            throw new IllegalArgumentException(exceptionDes);
        } else {
            QoSLogger.e(exceptionDes);
        }
    }

    public static void clearAppMeasurement() {
        sConfig = null;
    }

    public static boolean hasAppMeasurement() {
        return sConfig != null;
    }

    @Override
    public void onTimer() {
        track(EVENT_TYPE_HEARTBEAT);
    }

    /**
     * Does nothing until trackOpen has given the timer a positive period, because Timer ignores
     * calls while its period is 0.
     */
    public void startTrack() {
        if (isEnabled()) {
            mTimer.start();
        }
    }

    public void stopTrack() {
        if (isEnabled()) {
            mTimer.stop();
        }
    }

    public void release() {
        if (isEnabled()) {
            mTimer.release();
        }
    }

    /**
     * Each open gets a fresh view ID and sets the heartbeat period; the timer still has to be
     * started with startTrack.
     */
    public void trackOpen() {
        if (isEnabled()) {
            mParams.putViewID(QoSUtil.generateViewID());
            mTimer.scheduleAtFixedRate(mUpdateInterval);
        }
    }

    public void trackStartupTime(long startupTime) {
        if (isEnabled()) {
            mParams.putStartupTime(startupTime);
        }
    }

    /**
     * The stop event is sent with the current figures before clear() drops the params, so this is
     * the last request the instance can make.
     */
    public void trackCompletion() {
        if (isEnabled()) {
            track(EVENT_TYPE_STOP);
            clear();
        }
    }

    /**
     * The error code is sent as text and only when a message is given; the error event is sent
     * either way.
     */
    public void trackError(int errorCode, String errorMsg) {
        if (isEnabled()) {
            if (errorMsg != null) {
                mParams.putErrorMsg(String.valueOf(errorCode), errorMsg);
            }
            track(EVENT_TYPE_ERROR);
            clear();
        }
    }

    /**
     * Pauses rather than stops, so the heartbeat keeps its remaining delay and a later startTrack
     * resumes it.
     */
    public void trackReset() {
        if (isEnabled()) {
            if (mTimer.isRunning()) {
                mTimer.pause();
            }
        }
    }

    /**
     * Same as trackCompletion: one stop event, then the tracker is disabled.
     */
    public void trackRelease() {
        if (isEnabled()) {
            track(EVENT_TYPE_STOP);
            clear();
        }
    }

    public void trackBitrateSwitched(boolean manual) {
        if (isEnabled()) {
            mParams.putSwitchMethod(manual ? "1" : "0");
        }
    }

    /**
     * Takes milliseconds and stores whole seconds, e.g. 65432 ms becomes 65. For live streams both
     * values are -1.
     */
    public void trackPosition(long playTime, long duration) {
        if (isEnabled()) {
            mPlayTime = mLiveStreamType ? -1 : playTime / 1000;
            mDuraion = mLiveStreamType ? -1 : duration / 1000;
        }
    }

    public void trackBitrate(int bitrate) {
        if (isEnabled()) {
            mBitrate = bitrate;
        }
    }

    public void trackBytesLoaded(long bytesLoaded) {
        if (isEnabled()) {
            mBytesLoaded = bytesLoaded;
        }
    }

    public void trackDropFrameCount(int dropFrameCount) {
        if (isEnabled()) {
            mDropFrameCount = dropFrameCount;
        }
    }

    public void trackStreamType(boolean isLiveStream) {
        if (isEnabled()) {
            mLiveStreamType = isLiveStream;
            mParams.putStreamType(isLiveStream);
        }
    }

    public void trackWindowMode(boolean isFullscreen) {
        // The unboxed comparison runs only once mFullscreenMode is set, so only a first value or a
        // change reaches the params.
        if (isEnabled() && (mFullscreenMode == null || isFullscreen != mFullscreenMode)) {
            mFullscreenMode = isFullscreen;
            mParams.putWindowMode(isFullscreen);
        }
    }

    /**
     * Joins the entries as key:value followed by two spaces, in the map's iteration order, e.g.
     * "a:1  b:2  " with a trailing separator.
     */
    public void trackCodecInformationReady(Map<String, String> information) {
        if (isEnabled() && information != null) {
            final StringBuilder builder = new StringBuilder();
            for (String key : information.keySet()) {
                final String value = information.get(key);
                builder.append(key).append(":").append(value).append("  ");
            }
            mParams.putPlayerInformation(builder.toString());
        }
    }

    private boolean isEnabled() {
        return sConfig != null && mParams != null && mTimer != null;
    }

    /**
     * Nulling mParams is what disables the tracker after a stop or error event, so the heartbeat
     * timer is stopped here first: the later stopTrack() or release() would find it disabled.
     */
    private void clear() {
        mTimer.stop();
        mID.set(0);
        if (mParams != null) {
            mParams = null;
        }
    }

    private void track(final int eventType) {
        // Also requires the config's enabled flag, so figures keep being collected while sending
        // is switched off.
        if (isEnabled() && sConfig.enabled) {
            QoSHttpManager.request(sConfig.serverUrl, sConfig.formatEncode, generateNameValuePair(eventType), mRequestListener);
        }
    }

    private List<NameValuePair> generateNameValuePair(final int eventType) {
        // Takes this message's ID and advances the counter, so IDs run 0, 1, 2 within a session.
        final int mID = this.mID.getAndIncrement();
        // -1 marks a live stream, and play time is then estimated from elapsed heartbeats, e.g. ID
        // 3 with a 10000 ms interval gives 30 s. Before any trackPosition call, mPlayTime is 0 and
        // is sent as is.
        final long playTime = mPlayTime  == -1 ? mID * mUpdateInterval / 1000 : mPlayTime;
        final long streamLength = mDuraion;
        final int bitrate = mBitrate;
        final long bytesLoaded = mBytesLoaded;
        final int droppedFrame = mDropFrameCount;

        final QoSParams params = mParams;
        params.putMsgID(mID);
        params.putPlaytime(playTime);
        params.putStreamLength(streamLength);
        params.putBitrate(bitrate);
        params.putBytesLoaded(bytesLoaded);
        params.putDropFrameCount(droppedFrame);
        params.putNetworkType(sConfig.appContextReference.get());

        List<NameValuePair> result = null;
        // Any other event type leaves the result null.
        switch (eventType) {
            case EVENT_TYPE_HEARTBEAT:
                result = params.getHeartBeat();
                break;
            case EVENT_TYPE_STOP:
                result = params.getStop();
                break;
            case EVENT_TYPE_ERROR:
                result = params.getError();
                break;
        }
        return result;
    }

    /**
     * Logs each request's parameters and, on completion, the time since the request started; it
     * forwards every request.
     */
    public static class QoSEventListener implements QoSHttpManager.IHttpQosEventsListener {
        private long mRequestPosition = 0;

        @Override
        public boolean shouldForwardRequest(List<NameValuePair> params) {
            return true;
        }

        @Override
        public void onRequest(List<NameValuePair> params) {
            mRequestPosition = SystemClock.uptimeMillis();
            QoSLogger.logEventRequestParams(params);
        }

        @Override
        public void onRequestComplete(HttpResponse response) {
            QoSLogger.logEventComplete(response, mRequestPosition);
        }

        @Override
        public void onException(Exception e) {
            QoSLogger.logEventException(e);
        }
    }

    /**
     * The listener this tracker uses for its requests. It logs the status, the body of a 200
     * response and the elapsed time, and reuses one builder that is emptied before each message.
     */
    public static class QoSHttpEventsListener implements QoSHttpManager.IHttpQosEventsListener {
        private final StringBuilder mBuilder = new StringBuilder();
        private long mRequestPosition;

        @Override
        public boolean shouldForwardRequest(List<NameValuePair> params) {
            return true;
        }

        @Override
        public void onRequest(List<NameValuePair> params) {
            this.mRequestPosition = SystemClock.uptimeMillis();
            QoSLogger.logHttpRequestParams(params);
        }

        @Override
        public void onRequestComplete(HttpResponse response) {
            final int statusCode = response.getStatusLine().getStatusCode();
            mBuilder.setLength(0);
            QoSLogger.v(mBuilder.append("response: ").append(statusCode).toString());
            // The body is read before the status is checked. If reading fails, it stays null, and
            // a 200 response logs it as null.
            String entity = null;
            try {
                entity = EntityUtils.toString(response.getEntity());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (statusCode == 200) {
                mBuilder.setLength(0);
                QoSLogger.v(mBuilder.append("entity : ").append(entity).toString());
                mBuilder.setLength(0);
                mBuilder.append("/-------------request: ")
                        .append(SystemClock.uptimeMillis() - mRequestPosition)
                        .append(" (ms) Total-------------/");
                QoSLogger.v(mBuilder.toString());
            }
        }

        @Override
        public void onException(Exception e) {
            e.printStackTrace();
        }
    }
}
