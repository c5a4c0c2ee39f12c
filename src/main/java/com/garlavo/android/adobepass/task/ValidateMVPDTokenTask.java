/*
 * Posts an MVPD token, with optional video name, id and rating, as a UTF-8 form to a validation
 * server on a background thread and reports the outcome to a listener. onPreExecute clears mError
 * and flags a missing server URL. doInBackground builds the form with getNamePair and sends it
 * through getRequest. onPostExecute judges success by searching the response body for a marker
 * string. mError is the state shared across these steps: onPreExecute or a failed connection sets
 * it, and onError hands it to the listener.
 */
package com.garlavo.android.adobepass.task;

import android.os.AsyncTask;

import com.garlavo.android.adobepass.bean.ResourceInfo;
import com.garlavo.android.adobepass.interfaces.listener.ValidateMVPDTokenListener;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeFailedSupporter.AdobeError;
import com.garlavo.android.adobepass.util.AdobeLog;

import java.io.Closeable;
import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class ValidateMVPDTokenTask extends AsyncTask<Void, Void, String> {

    private static final String S_LOG_TAG = "ValidateMVPDTokenTask";
    /**
     * Both timeouts are in milliseconds: 1000 * 60 gives 60000, one minute each, applied in
     * getDefaultHttpClient.
     */
    private static final int S_DEFAULT_SOCKET_TIMEOUT = 1000 * 60;
    private static final int S_DEFAULT_CONNECTION_TIMEOUT = 1000 * 60;
    private static final String S_HEADER_USER_AGENT = "User-Agent";
    private static final String S_DEFAULT_USER_AGENT = "Mozilla/5.0 (Linux; U; Android 1.0; en-us; generic) AppleWebKit/525.10+ (KHTML, like Gecko) Version/3.0.4 Mobile Safari/523.12.2";
    private static final String S_HEADER_ACCEPT_ENCODING = "Accept-Encoding";
    private static final String S_DEFAULT_ACCEPT_ENCODING = "gzip, deflate";
    /**
     * Marker that checkResult looks for anywhere in the response body; its presence alone counts
     * as success.
     */
    private static final String S_VALIDATE_STRING = "tokenupdatesuccess";
    private String mLocValidaeServer;
    private String mToken;
    private ResourceInfo mResourceInfo;
    private ValidateMVPDTokenListener mListener;
    private AdobeError mError;


    /**
     * Only stores the arguments; a null server is not rejected here but reported as CONFIG_ERROR
     * when the task runs, and listener and resourceInfo may be null.
     */
    public ValidateMVPDTokenTask(final String locValidateServer, final String token, final ValidateMVPDTokenListener listener, final ResourceInfo resourceInfo) {
        super();
        this.mLocValidaeServer = locValidateServer;
        this.mToken = token;
        this.mResourceInfo = resourceInfo;
        this.mListener = listener;
        AdobeLog.i(S_LOG_TAG, "newInstance:[mLocValidaeServer:" + mLocValidaeServer + "][mResourceInfo:" + mResourceInfo + "][listener:" + listener + "]");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Clears mError so that only errors found in this run reach onError.
        setError(null);
        AdobeLog.i(S_LOG_TAG, "onPreExecute");
        // A null server does not stop the task: getRequest then skips the request and returns
        // null, so onPostExecute reports CONFIG_ERROR through onError.
        if (mLocValidaeServer == null) {
            AdobeLog.e(S_LOG_TAG, "onPreExecute:" + AdobeError.CONFIG_ERROR);
            setError(AdobeError.CONFIG_ERROR);
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        AdobeLog.i(S_LOG_TAG, "doInBackground:[mLocValidaeServer:" + mLocValidaeServer + "]");
        String result;
        try {
            // Runs on the worker thread; getRequest returns null for a null URL or a non-200
            // status and throws ConnectException for any failure while sending or reading.
            result = getRequest(mLocValidaeServer, getNamePair());
        } catch (ConnectException e) {
            // Only this path sets a network error; a null result from a non-200 reply leaves
            // mError as it was, null unless onPreExecute flagged CONFIG_ERROR.
            mError = AdobeError.NETWROK_CONNECTION_ERROR;
            result = null;
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread, so both listener callbacks are made there.
        if (checkResult(result)) {
            AdobeLog.i(S_LOG_TAG, "onPostExecute:[SUCCESS result:" + result + "]");
            onSuccess(result);
        } else {
            AdobeLog.i(S_LOG_TAG, "onPostExecute:[FAILED result:" + result + "]");
            onError(result);
        }
    }

    /**
     * The token pair is always added, even when the token is null; the three video pairs are added
     * only when a ResourceInfo exists, so with no resource the form holds just the token.
     */
    protected ArrayList<NameValuePair> getNamePair() {
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("token", mToken));
        ResourceInfo resource = getResourceInfo();
        if (resource != null) {
            String videoName = resource.getVideoName();
            String videoId = resource.getVideoId();
            String videoRating = resource.getVideoRating();
            nameValuePairs.add(new BasicNameValuePair("aname", videoName));
            nameValuePairs.add(new BasicNameValuePair("aid", videoId));
            nameValuePairs.add(new BasicNameValuePair("arating", videoRating));
        }
        return nameValuePairs;
    }

    protected boolean checkResult(String result) {
        // Null, from no request, a failed connection or a non-200 reply, is a failure; otherwise a
        // plain substring match, so a body of "status: tokenupdatesuccess" passes.
        return result != null ? result.contains(getValidateString()) : false;
    }

    protected String getValidateString() {
        AdobeLog.i(S_LOG_TAG, "ValidatingToken...");
        return S_VALIDATE_STRING;
    }

    /**
     * The error passed on may be null, for example when the server answered with a non-200 status
     * or with a body lacking the marker.
     */
    protected void onError(String result) {
        if (mListener != null) {
            AdobeLog.d(S_LOG_TAG, ValidateMVPDTokenListener.class, mListener, "onValidateTokenFailed(Error:" + getError() + ")(Responce:" + result + ")");
            mListener.onValidateTokenFailed(getError(), result);
        }
    }

    protected void onSuccess(String result) {
        if (mListener != null) {
            AdobeLog.d(S_LOG_TAG, ValidateMVPDTokenListener.class, mListener, "onValidateTokenSuccess(Responce:" + result + ")");
            mListener.onValidateTokenSuccess(result);
        }
    }

    public ResourceInfo getResourceInfo() {
        return mResourceInfo;
    }

    public String getLocValidateServer() {
        return mLocValidaeServer;
    }

    public String getToken() {
        return mToken;
    }

    public AdobeError getError() {
        return mError;
    }

    private void setError(AdobeError error) {
        this.mError = error;
    }

    /**
     * Returns the response body only for status 200 and null for any other status. Every exception
     * from encoding, executing or reading, timeouts included, becomes a bare ConnectException
     * after an attempt to close the entity's stream.
     */
    protected String getRequest(final String httpUrl, ArrayList<NameValuePair> namePair) throws ConnectException {
        AdobeLog.i(S_LOG_TAG, "getRequest:[mLocValidaeServer:" + mLocValidaeServer + "][mResourceInfo:" + mResourceInfo + "]");
        String result = null;
        if (httpUrl != null) {
            HttpPost postRequest = new HttpPost(httpUrl);
            // The request is newly built, so these checks find no header and the defaults are
            // added.
            if (!postRequest.containsHeader(S_HEADER_USER_AGENT)) {
                postRequest.addHeader(S_HEADER_USER_AGENT, S_DEFAULT_USER_AGENT);
            }
            if (!postRequest.containsHeader(S_HEADER_ACCEPT_ENCODING)) {
                postRequest.addHeader(S_HEADER_ACCEPT_ENCODING, S_DEFAULT_ACCEPT_ENCODING);
            }
            HttpEntity entity = null;
            try {
                entity = new UrlEncodedFormEntity(namePair, HTTP.UTF_8);
                postRequest.setEntity(entity);
                // A new client and connection manager is built for every call.
                HttpResponse response = getDefaultHttpClient().execute(postRequest);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    result = EntityUtils.toString(response.getEntity());
                }
            } catch (Exception e) {
                releaseConnection(entity);
                AdobeLog.e(S_LOG_TAG, "request:Connect error");
                throw new ConnectException();
            }
        }
        return result;
    }

    /**
     * Closes the entity's content stream, ignoring IllegalStateException and IOException so the
     * caller goes on to throw its own ConnectException.
     */
    private static void releaseConnection(HttpEntity entity) {
        if (entity != null) {
            try {
                closeQuietly(entity.getContent());
            } catch (IllegalStateException ignored) {
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Null is skipped; an IOException from close is printed, not rethrown.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Connect and read timeouts are 60000 ms each; plain http uses port 80 and https port 443 with
     * the default SSL socket factory.
     */
    protected HttpClient getDefaultHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setSoTimeout(params, S_DEFAULT_SOCKET_TIMEOUT);
        HttpConnectionParams.setConnectionTimeout(params, S_DEFAULT_CONNECTION_TIMEOUT);
        HttpClientParams.setCookiePolicy(params, CookiePolicy.BROWSER_COMPATIBILITY);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
        schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
        ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
        return new DefaultHttpClient(manager, params);
    }
}
