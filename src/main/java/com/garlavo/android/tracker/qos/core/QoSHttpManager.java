/*
 * Queues form posts on one shared daemon thread, so they run one at a time in submission order
 * over a single pooled client that knows only the http scheme. The caller's thread does only the
 * null and veto checks. Everything after that, including the listener's onRequest,
 * onRequestComplete and onException calls, happens on the worker. Failures never reach the caller:
 * they go to the listener or, without one, to the QoS log.
 */
package com.garlavo.android.tracker.qos.core;

import com.garlavo.android.tracker.qos.bean.QoS;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * Posts QoS reports as HTML forms, one after another on a background thread, so the callers (the
 * heartbeat timer on the main thread among them) never wait for the network.
 */
public final class QoSHttpManager {

    /**
     * A single worker for the whole process, so posts never overlap and run in the order they were
     * queued.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "QoSHttpManager");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Plain http only: httpclient's TLS factory can't load beside the platform's own
     * org.apache.http classes (its AllowAllHostnameVerifier lacks INSTANCE).
     */
    private static final CloseableHttpClient CLIENT = HttpClients.custom()
            .setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
            .build();

    private QoSHttpManager() {
    }

    public static void request(String url, List<NameValuePair> params) {
        // Defaults to UTF-8 form encoding and no listener.
        request(url, QoS.ENCODING_TYPE_UTF_8, params, null);
    }

    /**
     * Sends params to url unless the url is null or the listener declines them; the listener hears
     * of the request, its response and any failure on the background thread.
     */
    public static void request(final String url, final String encoding, final List<NameValuePair> params,
                               final IHttpQosEventsListener listener) {
        // The veto runs on the caller's thread before queuing, so shouldForwardRequest should
        // return quickly. A vetoed or url-less call sends nothing and tells the listener nothing
        // more.
        if (url == null || (listener != null && !listener.shouldForwardRequest(params))) {
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRequest(params);
                }
                try {
                    HttpPost post = new HttpPost(url);
                    // The params are read when the task runs, not when it is queued, so the caller
                    // must not change the list afterwards.
                    post.setEntity(new UrlEncodedFormEntity(params, encoding));
                    CloseableHttpResponse response = CLIENT.execute(post);
                    try {
                        if (listener != null) {
                            // The listener sees the response before its body is drained and the
                            // response closed, so it must read what it needs within this call.
                            listener.onRequestComplete(response);
                        }
                        // Consuming the entity lets the connection go back to the pool for the
                        // next post.
                        EntityUtils.consume(response.getEntity());
                    } finally {
                        response.close();
                    }
                } catch (Exception e) {
                    // Any failure inside the try, including an exception thrown by
                    // onRequestComplete, goes to onException when a listener exists.
                    if (listener != null) {
                        listener.onException(e);
                    } else {
                        QoSLogger.logEventException(e);
                    }
                }
            }
        });
    }

    public interface IHttpQosEventsListener {

        /**
         * Returns false to drop the request.
         */
        boolean shouldForwardRequest(List<NameValuePair> params);

        void onRequest(List<NameValuePair> params);

        void onRequestComplete(HttpResponse response);

        void onException(Exception e);
    }
}
