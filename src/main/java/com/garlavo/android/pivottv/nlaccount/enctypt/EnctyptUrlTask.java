/*
 * Builds a signed request to a signing service, fetches the service's reply and attaches that
 * reply as a query parameter to the video URL. onPreExecute checks both URLs. doInBackground
 * computes an MD5 over the secret prefix, num1, the current millisecond timestamp and the URL
 * pair, then fetches the signed request through HttpDataService. onPostExecute checks the body and
 * rebuilds the video URL from it. The raw body is kept in mResponce so the success callback can
 * pass it on, and each failure path calls the listener's onFailed with the unchanged video URL.
 */
package com.garlavo.android.pivottv.nlaccount.enctypt;

import com.garlavo.common.application.Log;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.StringUtil;

import java.net.URLEncoder;
import java.security.MessageDigest;

public class EnctyptUrlTask extends Task<String> {

    private static final String S_LOG_TAG ="Enctypt";

    private String mSlocUrl;

    private String mNum1;

    private String mSecretKeyPrefix;
    private String mVideoUrl;
    /**
     * Raw body stored by doInBackground for onSucess; it stays null until the fetch returns.
     */
    private String mResponce;


    private EnctyptListener mListener;

    public EnctyptUrlTask(TaskContext context, String slocUrl, String num1,
            String secretKeyPrefix, String videoUrl, EnctyptListener listener) {
        super(context);
        mSlocUrl = slocUrl;
        mNum1 = num1;
        mSecretKeyPrefix = secretKeyPrefix;
        mVideoUrl = videoUrl;
        mListener = listener;
    }

    @Override
    protected boolean onPreExecute(boolean isMainTask) {
        boolean existed = true;

        // A blank service or video URL is reported to the listener here and makes this method
        // return false, before any request is built.
        if (StringUtil.isBlankSpace(mSlocUrl) || StringUtil.isBlankSpace(mVideoUrl)) {
            existed = false;
            String error = "Url is not correct";
            notifyError(error);
        }

        return existed;
    }

    @Override
    protected String doInBackground()
            throws NotFoundException, ConnectionException, ParserException {
        // Stores the body and returns it in one step; the returned value is what onPostExecute
        // receives as result.
        return mResponce = HttpDataService.getRemoteData(getEnctyptUrl(mSlocUrl, mSecretKeyPrefix, mNum1,
                mVideoUrl));

    }

    private String getEnctyptUrl(String slocUrl, String secretKeyPrefix, String num1,
            String videoUrl) {
        String timeStampStr = String.valueOf(System.currentTimeMillis());
        String md5Str = secretKeyPrefix + num1;
        // The hash covers the raw videoUrl, while the request built below carries its URL-encoded
        // form.
        String md5Operate = md5Str + timeStampStr + slocUrl + "?url=" + videoUrl;
        String md5 = getMD5(md5Operate);
        return buildEnctyptUrl(slocUrl, videoUrl, timeStampStr, md5);
    }

    protected String buildEnctyptUrl(String slocUrl, String videoUrl, String timeStampStr,
            String md5) {
        String result = slocUrl + "?url=" + URLEncoder.encode(videoUrl);
        if (timeStampStr != null) {
            result = result + "&t=" + timeStampStr;
        }
        if (md5 != null) {
            result = result + "&h=" + md5;
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result, boolean isMainTask) {
        if(checkResult(result)) {
            // Everything after the first '=' is taken as the value and URL-encoded, so body "key=a
            // b" becomes "key=a+b"; String.replace swaps every occurrence of that value text in
            // the body, and a body with no '=' goes to the failure notice.
            int charIndex = result.indexOf('=');
            if(charIndex>=0){
                try {
                    String enctypuParameter = result.substring(charIndex+1);
                    String enctyptParameterStr = result.replace(enctypuParameter, URLEncoder.encode(enctypuParameter));
                    notifySuccess(enctyptParameterStr);
                    return;
                } catch (Exception e) {
                    //go on
                }
            }
        }
        notifyError("Responce is not correct");
    }

    @Override
    protected void onError(TaskError error, boolean isMainTask) {
        notifyError(String.valueOf(error));
    }

    /**
     * Rejects blank bodies and bodies containing server-error or HTML page markers, since those
     * hold no signed parameter.
     */
    protected boolean checkResult(String result) {
        if(StringUtil.isBlankSpace(result)
                || result.contains("HTTP Status")
                || result.contains("<html>")
                || result.contains("<head>")){
            return false;
        }

        return true;
    }

    private void notifyError(String error) {
        Log.e(S_LOG_TAG, "Ecctypt url failed !!!");
        Log.e(S_LOG_TAG, "Error: " + error);

        // A null listener is allowed; the failure is then only logged.
        if (mListener != null) {
            mListener.onFailed(mVideoUrl);
        }
    }

    private void notifySuccess(String enctyptParameterStr) {
        Log.i(S_LOG_TAG, "Ecctypt url success.");
        if (mListener != null) {
            // Success passes the video URL with the processed parameter attached, together with
            // the raw body.
            mListener.onSucess(buildEnctyptedUrl(enctyptParameterStr),mResponce);
        }
    }

    protected String buildEnctyptedUrl(String enctyptParameterStr) {
        return mVideoUrl + (mVideoUrl.contains("?") ? "&" : "?") + enctyptParameterStr;
    }

    private String getMD5(String info) {
        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            md.reset();
            md.update(info.getBytes("UTF-8"));

            byte[] digest = md.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Each byte is masked to 0-255 and written as two lowercase hex digits, so 0x0a
                // becomes "0a" and a 16-byte MD5 digest gives 32 characters.
                if (Integer.toHexString(0xFF & digest[i]).length() == 1) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(0xFF & digest[i]));
            }

            result = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

}
