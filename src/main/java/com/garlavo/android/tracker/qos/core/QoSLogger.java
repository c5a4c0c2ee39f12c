/*
 * Static wrappers over android.util.Log under the QoS tag, with fixed message shapes for request
 * parameters, event responses and failures.
 */
package com.garlavo.android.tracker.qos.core;

import android.os.SystemClock;
import android.util.Log;

import com.garlavo.android.tracker.qos.bean.QoS;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;

/**
 * The QoS trackers' log, under the tag {@link QoS#TAG}.
 */
public final class QoSLogger {

    private QoSLogger() {
    }

    public static void v(String msg) {
        Log.v(QoS.TAG, msg);
    }

    public static void i(String msg) {
        Log.i(QoS.TAG, msg);
    }

    public static void e(String msg) {
        Log.e(QoS.TAG, msg);
    }

    public static void logHttpRequestParams(List<NameValuePair> params) {
        // The params appear through the list's toString, at verbose level.
        v("request: " + params);
    }

    public static void logEventRequestParams(List<NameValuePair> params) {
        v("event request: " + params);
    }

    /**
     * @param requestUptime {@link SystemClock#uptimeMillis()} when the request began
     */
    public static void logEventComplete(HttpResponse response, long requestUptime) {
        // Elapsed time is uptime now minus the given start: a request started at uptime 10,000 and
        // logged at 10,250 shows its status code and 250 ms. Uptime stops during deep sleep, so
        // such time is not counted.
        v("event response: " + response.getStatusLine().getStatusCode() + " in "
                + (SystemClock.uptimeMillis() - requestUptime) + " ms");
    }

    public static void logEventException(Exception e) {
        // Logged at error level with only the exception's toString, without a stack trace.
        e("event failed: " + e);
    }
}
