/*
 * Builds network-only HTTP tasks that carry a process-wide set of headers, saves the
 * authentication token in private shared preferences, and classifies the active network.
 * setUserAgent fills the static header map, and each obtainHttpDataTask call copies that map into
 * a fresh header array. The user agent must therefore be set before tasks are obtained if it is to
 * be sent. getAuthToken reads back what setAuthToken wrote, using the same preference file and
 * key.
 */
package com.garlavo.nlservices.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.nlservices.bean.NLPublishingPoints;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;

public class NLServicesHelper {

    /**
     * Shared by every task built in the process. The only key written here is User-Agent, so tasks
     * get an empty header array until setUserAgent runs.
     */
    private static HashMap<String, String> sHttpHeaders = new HashMap<String, String>();

    private static String NLSERVICES = "nlservices";
    private static String KEY_AUTH_TOKEN = "auth_token";

    public static HttpDataTask obtainHttpDataTask(String curi) {

        HttpDataTask task = HttpDataTask.obtain(curi);
        task.cacheMode = HttpDataTask.CacheMode.READ_NETWORK_ONLY;
        task.requestHeaders = genHeaders();

        return task;

    }

    public static HttpDataTask obtainHttpDataTask(String curi, List<NameValuePair> params) {
        HttpDataTask task = obtainHttpDataTask(curi);
        task.parameters = params;
        return task;
    }

    public static void setUserAgent(String ua) {
        sHttpHeaders.put("User-Agent", ua);
    }

    /**
     * Copies the map into new BasicHeader objects at call time, so a later setUserAgent call does
     * not change tasks already obtained.
     */
    private static Header[] genHeaders() {
        Header[] headers = new Header[sHttpHeaders.size()];
        int position = 0;
        for (Map.Entry<String, String> e : sHttpHeaders.entrySet()) {
            String name = e.getKey();
            String value = e.getValue();
            headers[position++] = new BasicHeader(name, value);
        }
        return headers;
    }

    public static void setAuthToken(Context context, String token) {
        // A null context or an empty token is ignored, so an earlier token stays stored. commit
        // writes synchronously before returning.
        if(context != null && !TextUtils.isEmpty(token)) {
            SharedPreferences sp = context.getSharedPreferences(NLSERVICES, Context.MODE_PRIVATE);
            sp.edit().putString(KEY_AUTH_TOKEN, token).commit();
        }
    }

    public static String getAuthToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences(NLSERVICES, Context.MODE_PRIVATE);
        // Returns null when no token has been saved.
        return sp.getString(KEY_AUTH_TOKEN, null);
    }

    public static NLPublishingPoints.NetworkType getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            int type = networkInfo.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                return NLPublishingPoints.NetworkType.WIFI;
            }
            if (type == ConnectivityManager.TYPE_MOBILE) {
                return NLPublishingPoints.NetworkType.CARRIER;
            }
        }

        // Returns null when there is no active network or when its type is neither Wi-Fi nor
        // mobile, for example Ethernet.
        return null;
    }
}
