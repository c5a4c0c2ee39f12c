/*
 * Turns a stream URL into the URL the player should use, in two optional stages switched by the
 * two configs. First, CDN tracking pairs are appended; they are built from the tracker config, the
 * network type, the device id and optional per-program values. Then, if signing is on, an
 * EnctyptUrlTask is started on that tracked URL. The caller's ValidateUrlListener gets the signed
 * URL on success and the tracked but unsigned URL on failure. When signing is off, it gets the
 * tracked URL at once. An optional ProgressDialog is shown while signing runs and is dismissed in
 * either callback.
 */
package com.garlavo.android.pivottv.nlaccount.enctypt;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garlavo.android.pivottv.nlaccount.enctypt.bean.CdnTrackerConfig;
import com.garlavo.android.pivottv.nlaccount.enctypt.bean.CdnTrackerParameters;
import com.garlavo.android.pivottv.nlaccount.enctypt.bean.EnctyptConfig;
import com.garlavo.common.application.Log;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.connection.util.ClearUriUtil;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.ArrayList;
import java.util.List;

public class ValidateStreamUrlManager {
    private static final String S_LOG_TAG = "Enctypt&CdnTracking";

    private Context mContext;
    private EnctyptConfig mEnctyptConfig;
    private CdnTrackerConfig mCdnTrackerConfig;

    public ValidateStreamUrlManager(Context mContext, EnctyptConfig enctyptConfig,
            CdnTrackerConfig cdnTrackerConfig) {
        this.mContext = mContext;
        this.mEnctyptConfig = enctyptConfig;
        this.mCdnTrackerConfig = cdnTrackerConfig;
        Log.i(S_LOG_TAG, "Create the manager instance.");
    }

    /**
     * Shortest overload: it passes no per-program parameters and no dialog, so only the four
     * device-level tracking pairs are added.
     */
    public Task<?> validateStreamUrl(TaskContext taskContext, String streamUrl,final ValidateUrlListener listener) {
        return validateStreamUrl(taskContext, streamUrl, null, listener);
    }

    public Task<?> validateStreamUrl(TaskContext taskContext, String streamUrl,
            CdnTrackerParameters cdnTrackerParameters,final ValidateUrlListener listener) {
        return validateStreamUrl(taskContext,streamUrl,cdnTrackerParameters,listener,null);
    }

    /**
     * Returns the started task when signing is enabled, else null; in the disabled case the
     * listener has already been called before this method returns.
     */
    public Task<?> validateStreamUrl(TaskContext taskContext, String streamUrl,
            CdnTrackerParameters cdnTrackerParameters, final ValidateUrlListener listener,final ProgressDialog progressDialog) {
        Log.i(S_LOG_TAG,"Start to validate stream url.");

        String videoUrl = streamUrl;
        if (isEnableCdnTrack()) {
            Log.i(S_LOG_TAG, "CdnTracking is enabled");
            // Tracking runs before signing, so the signed hash also covers the tracking pairs.
            videoUrl = getCdnTrackerUrl(videoUrl, cdnTrackerParameters);
        }else{
            Log.i(S_LOG_TAG, "CdnTracking is disabled");
        }

        Task<?> enctyptUrlTask = null;
        if (isEnableEnctypt()) {
            Log.i(S_LOG_TAG, "Enctypt is enabled");
            // The dialog is shown only on the signing path, which is the only one that waits for a
            // network reply.
            if(progressDialog!=null && !progressDialog.isShowing()){
                progressDialog.show();
            }

            enctyptUrlTask = getEnctyptTask(taskContext, videoUrl,
                             mEnctyptConfig.getSlocUrl(), mEnctyptConfig.getNum1(), mEnctyptConfig.getSecretKeyPrefix(), new EnctyptListener() {

                        @Override
                        public void onSucess(String enctyptedUrl, String responce) {
                            if(progressDialog!=null && progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                            Log.i(S_LOG_TAG,"Callback: onValidatedUrl["+enctyptedUrl+"]");
                            listener.onValidatedUrl(enctyptedUrl);
                        }

                        @Override
                        public void onFailed(String notEnctyptedUrl) {
                            if(progressDialog!=null && progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                            Log.i(S_LOG_TAG,"Callback: onValidatedUrl["+notEnctyptedUrl+"]");
                            listener.onValidatedUrl(notEnctyptedUrl);
                        }
                    });
            enctyptUrlTask.execute();
        } else {
            Log.i(S_LOG_TAG, "Enctypt is disabled");
            // Dismissing here also closes a dialog the caller had already shown.
            if(progressDialog!=null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            Log.i(S_LOG_TAG,"Callback: onValidatedUrl["+videoUrl+"]");
            listener.onValidatedUrl(videoUrl);
        }

        return enctyptUrlTask;
    }

    /**
     * Overridable factory for the signing task; it is called with the tracked URL.
     */
    protected Task<?> getEnctyptTask(TaskContext taskContext, String videoUrl, String slocUrl,
            String num1, String secretKeyPrefix, EnctyptListener listener) {
        Log.i(S_LOG_TAG, "Create Enctypt Task");
        return new EnctyptUrlTask(taskContext, slocUrl, num1, secretKeyPrefix, videoUrl, listener);
    }

    protected String getCdnTrackerUrl(String videoUrl, CdnTrackerParameters parameters) {
        if (StringUtil.isBlankSpace(videoUrl)) {
            return videoUrl;
        }

        if (!videoUrl.contains("?")) {
            videoUrl += "?";
        }

        StringBuffer sb = new StringBuffer(videoUrl);
        List<String> valuePairs = getNameValuePairs(mCdnTrackerConfig, parameters);
        if (valuePairs != null) {
            for (int index = 0, count = valuePairs.size(); index < count; index++) {
                String nameValueItem = valuePairs.get(index);
                if (!StringUtil.isBlankSpace(nameValueItem)) {
                    sb.append(nameValueItem);
                }
            }
        }

        videoUrl = ClearUriUtil.clearUri(sb.toString(), true);
        Log.i(S_LOG_TAG, "Added CDN parameters for video url:" + videoUrl);
        return videoUrl;
    }

    /**
     * Get all name/value items which will be added into video url.
     * 
     * @param parameters
     *            parameters which is dynamic.
     */
    protected List<String> getNameValuePairs(CdnTrackerConfig config,
            CdnTrackerParameters parameters) {

        // Pair values are read from the mCdnTrackerConfig field.
        String trackingId = mCdnTrackerConfig.getTrackingId();
        String trackingDeviceId = mCdnTrackerConfig.getTrackingDeviceId();
        String networkTypeId = getNetworkTypeId();
        String deviceId = getDeviceId();

        // The order is fixed: four device pairs, then four program pairs only when parameters is
        // non-null. A blank value keeps its name with an empty value, as in "&pid=".
        List<String> valuePairs = new ArrayList<String>();
        valuePairs.add("&nltid=" + checkNull(trackingId));
        valuePairs.add("&nltdt=" + checkNull(trackingDeviceId));
        valuePairs.add("&nltnt=" + checkNull(networkTypeId));
        valuePairs.add("&did=" + checkNull(deviceId));

        if (parameters != null) {
            valuePairs.add("&pid=" + checkNull(parameters.getProgramId()));
            valuePairs.add("&eid=" + checkNull(parameters.getEpisodeId()));
            valuePairs.add("&gid=" + checkNull(parameters.getGroupId()));
            valuePairs.add("&uid=" + checkNull(parameters.getUserName()));
        }

        return valuePairs;
    }

    /**
     * Maps text that StringUtil.isBlankSpace judges blank to "", so blank values add nothing after
     * the '='.
     */
    private String checkNull(String value) {
        return StringUtil.isBlankSpace(value) ? "" : value;
    }

    private boolean isEnableEnctypt() {
        // A null config counts as disabled, so callers can pass null to skip either stage.
        return mEnctyptConfig == null ? false : mEnctyptConfig.isEnable();
    }

    private boolean isEnableCdnTrack() {
        return mCdnTrackerConfig == null ? false : mCdnTrackerConfig.isEnable();
    }

    /**
     * Returns "1" when the active network is Wi-Fi, and "2" for any other type or when there is no
     * active network.
     */
    public String getNetworkTypeId() {
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        boolean isWifiNetworkType = ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI;
        return (isWifiNetworkType ? "1" : "2");
    }

    protected String getDeviceId() {
        // Reads the "deviceId" entry from ConfigManager; a blank result yields "&did=".
        return ConfigManager.getValue("deviceId");
    }

    /**
     * Receives the final URL when validation ends, whichever path produced it.
     */
    public static interface ValidateUrlListener {
        public void onValidatedUrl(String url);
    }
}
