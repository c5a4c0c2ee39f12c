/*
 * Holds the account state that account services share: the device id, a mobile flag and a server
 * configuration whose key/value params drive behaviour and the global HTTP headers. A config
 * reaches handleServerConfig in one of two ways: loadAccountServerConfig fetches and parses it
 * from a URL, or restoreIfNeeded reads it back from a Bundle. Only handleServerConfig sets
 * mInitialized. The access token is kept in the private "account" shared preferences, not in a
 * field. The network helpers post name/value parameters through HttpDataService and wrap each
 * failure in GarlavoAccountException.
 */
package com.garlavo.android.pivottv.nlaccount.common;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.garlavo.android.pivottv.nlaccount.AccountParams;
import com.garlavo.android.pivottv.nlaccount.common.bean.AccountConfig;
import com.garlavo.android.pivottv.nlaccount.common.bean.AccountResponse;
import com.garlavo.android.pivottv.nlaccount.common.bean.PublishPoint;
import com.garlavo.android.pivottv.nlaccount.common.exception.GarlavoAccountException;
import com.garlavo.android.pivottv.nlaccount.common.parser.AccountConfigParser;
import com.garlavo.android.pivottv.nlaccount.common.parser.PublishPointResponseParser;
import com.garlavo.android.pivottv.nlaccount.common.parser.ServerResponseParser;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.util.DeviceUtil;
import com.garlavo.common.util.ParseUtil;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Base account service which contains GarlaVo account public features, all account service should extend from
 * this class.
 */
public class BaseAccountService {
    /**
     * Set only by handleServerConfig. Once it is true, restoreIfNeeded does nothing.
     */
    protected boolean mInitialized;
    protected String mDeviceId;
    protected boolean mIsMobile;
    private AccountConfig mAccountConfig;

    /**
     * Saves the config, when present, and the mobile flag under the keys restoreIfNeeded reads.
     * The device id is not saved; it is recomputed from the Context on restore.
     */
    public void backup(Bundle outSavedInstanceState) {
        if (mAccountConfig != null)
            outSavedInstanceState.putParcelable("com.garlavo.android.account.accountconfig", mAccountConfig);
        outSavedInstanceState.putBoolean("com.garlavo.android.account.ismobile", mIsMobile);
    }

    /**
     * Rebuilds state only when not yet initialized and a bundle exists. With a null bundle nothing
     * happens and mInitialized stays false.
     */
    public void restoreIfNeeded(Context context, Bundle savedInstanceState) {
        if (!mInitialized && savedInstanceState != null) {
            // A missing flag reads as false, so an absent key restores as non-mobile.
            initialize(context, savedInstanceState.getBoolean("com.garlavo.android.account.ismobile"));
            AccountConfig accountConfig = savedInstanceState.getParcelable("com.garlavo.android.account.accountconfig");
            // If the bundle held no config, this gets null and no config is applied.
            if (accountConfig != null)
                handleServerConfig(accountConfig);
        }
    }

    /**
     * Sets only the device id and the mobile flag. It neither loads a config nor marks the service
     * initialized.
     */
    public void initialize(Context context, boolean isMobile) {
        mDeviceId = DeviceUtil.getDeviceId(context);
        mIsMobile = isMobile;
    }

    /**
     * The order matters: the device id must be set before the config is loaded, because it is
     * passed to the parser to pick a per-device list.
     */
    public void initialize(Context context, boolean isMobile, String serverConfigUrl) throws GarlavoAccountException {
        initialize(context, isMobile);
        loadAccountServerConfig(serverConfigUrl);
    }

    /**
     * handleServerConfig runs only if parsing succeeds. Otherwise the parser's
     * GarlavoAccountException propagates and the previous config stays in place.
     */
    public void loadAccountServerConfig(String url) throws GarlavoAccountException {
        handleServerConfig(AccountConfigParser.parse(url, mDeviceId));
    }

    /**
     * Stores the config, pushes its params to AccountParams and hands HttpDataService a new header
     * table holding User-Agent, plus Geo-Coord when it applies. Headers given earlier through
     * setUserAgent or setGeoCoord are not copied into this table. accountConfig must be non-null,
     * since getParams is called on it at once.
     */
    public void handleServerConfig(AccountConfig accountConfig) {
        mAccountConfig = accountConfig;
        AccountParams.initialize(mAccountConfig.getParams());
        Hashtable<String, String> headers = new Hashtable<String, String>();
        // Example: isMobile true gives "Android Mobile"; false gives "Android".
        headers.put("User-Agent", mIsMobile ? "Android Mobile" : "Android");
        // Geo-Coord is added under the same two conditions that isUseTestGeo checks: useGeoCoord
        // must parse as true and testGeo must be non-empty.
        if (isUseGeoCoord()) {
            if (!TextUtils.isEmpty(getConfigValue("testGeo")))
                headers.put("Geo-Coord", getConfigValue("testGeo"));
        }
        HttpDataService.setHttpHeaders(headers);
        // Set last, after the params and headers have been applied.
        mInitialized = true;
    }

    /**
     * True exactly when handleServerConfig would add the testGeo value as a Geo-Coord header.
     */
    public boolean isUseTestGeo() {
        return isUseGeoCoord() && !TextUtils.isEmpty(getConfigValue("testGeo"));
    }

    @Deprecated
    public void setUserAgent(String value) {
        // A null or empty value is ignored. Otherwise a table holding only User-Agent is handed to
        // HttpDataService.
        if (!TextUtils.isEmpty(value)) {
            Hashtable<String, String> headers = new Hashtable<String, String>();
            headers.put("User-Agent", value);
            HttpDataService.setHttpHeaders(headers);
        }
    }

    /**
     * Returns null when no config is loaded, when the config has no params map, or when the key is
     * absent. A param parsed from an empty element is also stored as null.
     */
    public String getConfigValue(String key) {
        return (mAccountConfig == null || mAccountConfig.getParams() == null)
                ? null
                : mAccountConfig.getParams().get(key);
    }

    public AccountConfig getAccountConfig() {
        return mAccountConfig;
    }

    /**
     * Returns the raw string; callers must parse it themselves.
     */
    public String getSessionPollInterval() {
        return getConfigValue("sessionPollInterval");
    }

    /**
     * The text of the useGeoCoord param decides the result, converted by ParseUtil.
     */
    public boolean isUseGeoCoord() {
        return ParseUtil.parseBoolean(getConfigValue("useGeoCoord"));
    }

    @Deprecated
    public void setGeoCoord(String value) {
        // Sends Geo-Coord only when the config enables geo coordinates and the value is non-empty.
        if (isUseGeoCoord()) {
            if (!TextUtils.isEmpty(value)) {
                Hashtable<String, String> headers = new Hashtable<String, String>();
                headers.put("Geo-Coord", value);
                HttpDataService.setHttpHeaders(headers);
            }
        }
    }

    public void clearHttpHeader() {
        HttpDataService.setHttpHeaders(null);
    }

    /**
     * Drops cookies, then the stored token, so a later isHasToken returns false.
     */
    public void doSessionTimeOut(Context context) {
        HttpDataService.clearCookies(true);
        deleteToken(context);
    }

    /**
     * Reads preferences on every call, and an empty string counts as no token.
     */
    public boolean isHasToken(Context context) {
        return !TextUtils.isEmpty(getAccToken(context));
    }

    /**
     * Writing null for the key removes it from SharedPreferences. commit writes synchronously.
     * With a null Context this does nothing.
     */
    public void deleteToken(Context context) {
        if (context != null) {
            context.getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("token", null).commit();
        }
    }

    public void setAccToken(Context context, String value) {
        if (context != null) {
            context.getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("token", value).commit();
        }
    }

    /**
     * Returns null for a null Context or a missing token.
     */
    public String getAccToken(Context context) {
        return context != null ? context.getSharedPreferences("account", Context.MODE_PRIVATE).getString("token", null) : null;
    }

    /**
     * Caches the device id lazily. A non-empty cached value is returned as is; otherwise the id is
     * fetched from the Context and cached. With no cached id and a null Context it returns null.
     */
    public String getDeviceId(Context context) {
        if (!TextUtils.isEmpty(mDeviceId)) return mDeviceId;
        if (context != null) {
            mDeviceId = DeviceUtil.getDeviceId(context);
            return mDeviceId;
        }
        return null;
    }


    /**
     * Builds the POST parameters from the publish point, then delegates to the list overload.
     */
    public String fetchStreamsUrl(String publishingPointUrl, PublishPoint publishPoint)
            throws GarlavoAccountException {
        return fetchStreamsUrl(publishingPointUrl, getPublishPointPost(publishPoint));
    }

    /**
     * Always reads from the network, never the cache, and returns the string that
     * PublishPointResponseParser extracts from the body.
     */
    public String fetchStreamsUrl(String publishingPointUrl, ArrayList<NameValuePair> parameters)
            throws GarlavoAccountException {
        // Every failure, whether from the network or the parser, is wrapped in
        // GarlavoAccountException.
        try {
            HttpDataTask task = HttpDataTask.obtain(publishingPointUrl);
            task.cacheMode = HttpDataTask.CacheMode.READ_NETWORK_ONLY;
            task.requestMode = HttpDataTask.RequestMode.AUTO;
            task.parameters = parameters;
            String xml = HttpDataService.getRemoteData(task);
            return PublishPointResponseParser.parser(xml);
        } catch (Exception e) {
            throw new GarlavoAccountException(e);
        }
    }

    /**
     * Uses the same request setup as fetchStreamsUrl. result is declared outside the try so a
     * parse failure can carry the raw body in the exception. If the request itself fails, result
     * is still null there.
     */
    public AccountResponse getServerResponse(String url, ArrayList<NameValuePair> parameters)
            throws GarlavoAccountException {
        String result = null;
        try {
            HttpDataTask task = HttpDataTask.obtain(url);
            task.cacheMode = HttpDataTask.CacheMode.READ_NETWORK_ONLY;
            task.requestMode = HttpDataTask.RequestMode.AUTO;
            task.parameters = parameters;
            result = HttpDataService.getRemoteData(task);
            return ServerResponseParser.parser(result);
        } catch (Exception e) {
            throw new GarlavoAccountException(e, result);
        }
    }

    /**
     * Adds one pair for each non-null field, in a fixed order: type, id, bitrate, gt, event,
     * format, callback, token, nt, st, dur. Only null is skipped; empty strings are still sent.
     * Example: a point with only id "5" and format "json" gives [id=5, format=json]. pp must be
     * non-null.
     */
    public ArrayList<NameValuePair> getPublishPointPost(PublishPoint pp) {
        ArrayList<NameValuePair> parameter = new ArrayList<NameValuePair>();
        String type = pp.getType();
        String id = pp.getId();
        String bitrate = pp.getBitrate();
        String gt = pp.getGt();
        String event = pp.getEvent();
        String format = pp.getFormat();
        String callback = pp.getCallback();
        String token = pp.getToken();
        String nt = pp.getNt();
        String st = pp.getSt();
        String dur = pp.getDur();

        if (type != null) {
            parameter.add(new BasicNameValuePair("type", type));
        }

        if (id != null) {
            parameter.add(new BasicNameValuePair("id", id));
        }

        if (bitrate != null) {
            parameter.add(new BasicNameValuePair("bitrate", bitrate));
        }

        if (gt != null) {
            parameter.add(new BasicNameValuePair("gt", gt));
        }

        if (event != null) {
            parameter.add(new BasicNameValuePair("event", event));
        }

        if (format != null) {
            parameter.add(new BasicNameValuePair("format", format));
        }

        if (callback != null) {
            parameter.add(new BasicNameValuePair("callback", callback));
        }

        if (token != null) {
            parameter.add(new BasicNameValuePair("token", token));
        }

        if (nt != null) {
            parameter.add(new BasicNameValuePair("nt", nt));
        }

        if (st != null) {
            parameter.add(new BasicNameValuePair("st", st));
        }

        if (dur != null) {
            parameter.add(new BasicNameValuePair("dur", dur));
        }

        return parameter;
    }
}
