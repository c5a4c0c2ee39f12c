/*
 * Turns an HttpDataTask into decoded text. getRemoteData settles the cache mode and method and
 * builds the request URI. It then either goes straight to the network or, with a disc cache, works
 * under a per-key lock: read the cached file, send a conditional request, serve the cached body on
 * 304 or on failure when allowed, and store the fresh header and body. The static fields are
 * process-wide and volatile, and each setter replaces a whole object, so a request that has
 * already read one keeps using it. Every successful path ends in finish.
 */
package com.garlavo.common.connection;

import android.content.Context;

import com.garlavo.common.connection.HttpDataTask.CacheMode;
import com.garlavo.common.connection.HttpDataTask.RequestMode;
import com.garlavo.common.connection.HttpDataTask.ResultType;
import com.garlavo.common.connection.cache.disc.DiscCache;
import com.garlavo.common.connection.cookie.CookieDispatcher;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.connection.util.ByteBufferUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.NameValuePair;

/**
 * Fetches text over HTTP for every feed and service call. All requests share one cookie store and
 * one set of global headers; a disc cache, when set, keeps responses as {@link HttpDataHeader}
 * plus body and revalidates them with the server (If-Modified-Since / If-None-Match).
 */
public final class HttpDataService {

    /**
     * Milliseconds: 15 seconds to connect and 30 to read, per connection. A timeout surfaces as a
     * ConnectionException.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * Held in memory only, so cookies are lost when the process ends. The default policy of
     * java.net.CookieManager accepts cookies only from the server that sent them.
     */
    private static volatile CookieManager sCookieManager = new CookieManager();
    private static volatile CookieDispatcher sCookieDispatcher;
    private static volatile Map<String, String> sHttpHeaders = Collections.emptyMap();
    private static volatile CacheMode sDefaultCacheMode = CacheMode.READ_NETWORK_ONLY;
    private static volatile RequestMode sDefaultRequestMode = RequestMode.AUTO;
    private static volatile DiscCache sDiscCache;

    private HttpDataService() {}

    /**
     * Puts the service back to its defaults: an empty cookie store, no headers, no disc cache,
     * network-only reads.
     */
    public static void initialize(Context context) {
        // New objects replace the old ones rather than clearing them, so a request already running
        // keeps the cookie store it read.
        sCookieManager = new CookieManager();
        sCookieDispatcher = null;
        sHttpHeaders = Collections.emptyMap();
        sDefaultCacheMode = CacheMode.READ_NETWORK_ONLY;
        sDefaultRequestMode = RequestMode.AUTO;
        sDiscCache = null;
    }

    public static void setCookieDispatcher(CookieDispatcher dispatcher) {
        sCookieDispatcher = dispatcher;
    }

    /**
     * Replaces the headers sent with every request; null sends none. A task's own requestHeaders
     * win over these.
     */
    public static void setHttpHeaders(Map<String, String> headers) {
        // The map is copied, so later changes to the caller's map have no effect on requests.
        sHttpHeaders = headers == null
                ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(headers));
    }

    /**
     * Used by tasks whose cacheMode is null.
     */
    public static void setDefaultCacheMode(CacheMode mode) {
        sDefaultCacheMode = mode;
    }

    /**
     * Used by tasks whose requestMode is null.
     */
    public static void setDefaultRequestMode(RequestMode mode) {
        sDefaultRequestMode = mode;
    }

    public static DiscCache newDiscCache(Context context) {
        // The directory is created lazily by DiscCache.getFile, not here.
        return new DiscCache(new File(context.getCacheDir(), "http-data"));
    }

    /**
     * Without a disc cache every request reads the network and nothing is stored.
     */
    public static void setDiscCache(DiscCache cache) {
        sDiscCache = cache;
    }

    /**
     * Drops every cookie. The flag is accepted for callers that also clear persistent cookies;
     * the store is in memory only, so both forms clear the same store.
     */
    public static void clearCookies(boolean all) {
        sCookieManager.getCookieStore().removeAll();
    }

    public static void clearCookies() {
        clearCookies(true);
    }

    public static String getRemoteData(String url) throws ConnectionException, NotFoundException {
        return getRemoteData(HttpDataTask.obtain(url));
    }

    public static String getRemoteData(String url, boolean post) throws ConnectionException, NotFoundException {
        return getRemoteData(HttpDataTask.obtain(url, post));
    }

    public static String getRemoteData(String url, List<NameValuePair> parameters)
            throws ConnectionException, NotFoundException {
        return getRemoteData(HttpDataTask.obtain(url, parameters));
    }

    /**
     * needCache true keeps and revalidates a cached copy, read again when the network fails.
     */
    @Deprecated
    public static String getRemoteData(String url, List<NameValuePair> parameters, boolean needCache)
            throws ConnectionException, NotFoundException {
        return getRemoteData(HttpDataTask.obtain(url, parameters,
                needCache ? CacheMode.READ_CACHE_ON_ERROR : CacheMode.READ_NETWORK_ONLY));
    }

    public static String getRemoteData(String url, List<NameValuePair> parameters, CacheMode mode)
            throws ConnectionException, NotFoundException {
        return getRemoteData(HttpDataTask.obtain(url, parameters, mode));
    }

    /**
     * The cached body only; NotFoundException when nothing is cached.
     */
    public static String getCacheData(String url) throws ConnectionException, NotFoundException {
        return getRemoteData(HttpDataTask.obtain(url, null, CacheMode.READ_CACHE_ONLY));
    }

    /**
     * Runs the task under its cache mode. A rejected status gives NotFoundException for 404 and
     * 410, ConnectionException otherwise; network failures give ConnectionException.
     */
    public static String getRemoteData(HttpDataTask task) throws ConnectionException, NotFoundException {
        final CacheMode mode = task.cacheMode != null ? task.cacheMode : sDefaultCacheMode;
        // Any non-empty parameter list forces POST whatever the request mode. AUTO with no
        // parameters leaves a GET.
        final boolean post = (task.requestMode != null ? task.requestMode : sDefaultRequestMode) == RequestMode.POST
                || (task.parameters != null && !task.parameters.isEmpty());
        // Runs before any cache work, so a null or unparsable url fails with ConnectionException
        // without taking a lock.
        buildRequest(task);

        // Read once into a local, so a concurrent setDiscCache can't switch caches partway through
        // the request.
        final DiscCache cache = sDiscCache;
        // No cache, or a mode that neither reads nor stores it, goes straight to the network with
        // no conditions and no saved validators. For example, READ_CACHE_ONLY with no cache set
        // throws NotFoundException.
        if (cache == null || !(mode.readCache || mode.storeCache)) {
            if (!mode.readNetwork) {
                throw new NotFoundException("No cache: " + task.uri);
            }
            return finish(task, decode(task, request(task, post, null, null)), ResultType.NETWORK);
        }
        task.cache = cache;
        // The key comes from the task's generator or the default one and names both the file and
        // the lock, so tasks with equal keys share one cached copy.
        task.key = (task.keyGenerator != null ? task.keyGenerator
                : HttpDataTask.DefaultKeyGenerator.getInstance()).generate(task);
        task.file = cache.getFile(task.key);
        task.lock = cache.getLock(task.key);
        // Locked before the try, so the finally only unlocks a lock this thread holds. Tasks for
        // other keys run in parallel.
        task.lock.lock();
        try {
            byte[] cached = null;
            if (mode.readCache && task.file.isFile()) {
                // readCache also fills task.header with the stored Last-Modified and ETag. An
                // unreadable file gives null and counts as no cache.
                cached = readCache(task);
                // Modes that read the cache but not the network return here.
                if (cached != null && !mode.readNetwork) {
                    return finish(task, decode(task, cached), ResultType.CACHE);
                }
            }
            // Reached with a cache-only mode when no usable cached copy exists.
            if (!mode.readNetwork) {
                throw new NotFoundException("No cache: " + task.uri);
            }
            final HttpDataHeader received = new HttpDataHeader();
            final byte[] body;
            try {
                // Conditions are sent only when a cached body is in hand, so a 304 can always be
                // answered from it.
                body = request(task, post, cached != null ? task.header : null, received);
            } catch (ConnectionException | NotFoundException e) {
                // NotFoundException is caught too, so with readCacheOnError a 404 or 410 still
                // returns the cached body, reported as CACHE_ERROR.
                if (cached != null && mode.readCacheOnError) {
                    return finish(task, decode(task, cached), ResultType.CACHE_ERROR);
                }
                throw e;
            }
            // A null body means 304. Example: the file holds ETag "v1" and the server answers 304
            // to If-None-Match "v1", so the cached text is returned as CACHE_304 and the file and
            // task.header stay as they were.
            if (body == null) {
                return finish(task, decode(task, cached), ResultType.CACHE_304);
            }
            // Replaced before writeCache, which writes task.header, so the stored file carries the
            // new validators instead of those from the old copy.
            task.header = received;
            if (mode.storeCache) {
                // A mode that reads but doesn't store leaves the old file and its validators in
                // place.
                writeCache(task, body);
            }
            return finish(task, decode(task, body), ResultType.NETWORK);
        } finally {
            task.lock.unlock();
        }
    }

    /**
     * On the cache path this runs while the key's lock is held, so the callback finishes before
     * another task for the same key can go on.
     */
    private static String finish(HttpDataTask task, String data, ResultType type) {
        task.resultType = type;
        if (task.callback != null) {
            task.callback.onExecuted(task, data);
        }
        return data;
    }

    private static String decode(HttpDataTask task, byte[] body) throws ConnectionException {
        try {
            // An unknown charset name throws UnsupportedEncodingException, an IOException, which
            // is reported as ConnectionException.
            return new String(body, task.charset);
        } catch (IOException e) {
            throw new ConnectionException(e);
        }
    }

    /**
     * Sets rawUri, requestUri and requestParameters. With parameters the request is a POST, so
     * the uri is sent as it is and the parameters go in the form body.
     */
    private static void buildRequest(HttpDataTask task) throws ConnectionException {
        task.rawUri = toUri(task.uri);
        // requestUri is the same object as rawUri, and the query string is left as given.
        task.requestUri = task.rawUri;
        task.requestParameters = task.parameters;
    }

    /**
     * Parses the uri as it is, or escapes its illegal characters when it does not parse.
     */
    private static URI toUri(String uri) throws ConnectionException {
        if (uri == null) {
            throw new ConnectionException("No url.");
        }
        try {
            // A url that already parses is used unchanged, so existing %XX escapes stay as they
            // are.
            return new URI(uri);
        } catch (URISyntaxException e) {
            try {
                final URL url = new URL(uri);
                return new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(),
                        url.getQuery(), url.getRef());
            } catch (IOException | URISyntaxException e2) {
                throw new ConnectionException(e2);
            }
        }
    }

    private static String encode(List<NameValuePair> parameters, String charset) throws ConnectionException {
        final StringBuilder sb = new StringBuilder();
        try {
            for (NameValuePair p : parameters) {
                // Null pairs and null names are skipped, and a null value keeps the name with an
                // empty value. Example: [(a, "1 2"), (b, null)] encodes as "a=1+2&b=".
                if (p == null || p.getName() == null) continue;
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(p.getName(), charset)).append('=');
                if (p.getValue() != null) sb.append(URLEncoder.encode(p.getValue(), charset));
            }
        } catch (IOException e) {
            throw new ConnectionException(e);
        }
        return sb.toString();
    }

    /**
     * Sends the request and returns the body, or null for a 304 answer to the conditions of
     * cached. received, when given, gets the response's Last-Modified and ETag.
     */
    private static byte[] request(HttpDataTask task, boolean post, HttpDataHeader cached, HttpDataHeader received)
            throws ConnectionException, NotFoundException {
        HttpURLConnection connection = null;
        try {
            final URI uri = task.requestUri;
            // toURL throws IllegalArgumentException for a relative URI, and the catch below turns
            // that into ConnectionException.
            connection = (HttpURLConnection) uri.toURL().openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            // Bypasses HttpURLConnection's own response cache, so DiscCache and the conditional
            // headers below are the only caching.
            connection.setUseCaches(false);
            for (Map.Entry<String, String> header : sHttpHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (task.requestHeaders != null) {
                // Set after the global headers with setRequestProperty, so a task header replaces
                // a global one of the same name.
                for (Header header : task.requestHeaders) {
                    if (header != null) connection.setRequestProperty(header.getName(), header.getValue());
                }
            }
            final CookieManager cookies = sCookieManager;
            for (Map.Entry<String, List<String>> header
                    : cookies.get(uri, Collections.<String, List<String>>emptyMap()).entrySet()) {
                for (String value : header.getValue()) {
                    // addRequestProperty appends, so every cookie value the store returns is sent.
                    connection.addRequestProperty(header.getKey(), value);
                }
            }
            // Set after the caller's headers, so these replace any If-Modified-Since or
            // If-None-Match that a task sent itself.
            if (cached != null) {
                if (cached.lastModified != null) connection.setRequestProperty("If-Modified-Since", cached.lastModified);
                if (cached.eTag != null) connection.setRequestProperty("If-None-Match", cached.eTag);
            }
            if (post) {
                // With no parameters, a POST still goes out with an empty form body.
                final byte[] form = task.requestParameters == null ? new byte[0]
                        : encode(task.requestParameters, task.charset).getBytes(task.charset);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=" + task.charset);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form);
                }
            }
            // Reading the response code completes the exchange. Cookies are stored just after,
            // before the status is judged, so error responses still set cookies.
            final int status = connection.getResponseCode();
            final Map<String, List<String>> headers = connection.getHeaderFields();
            cookies.put(uri, headers);
            final List<String> setCookies = headers.get("Set-Cookie");
            // The dispatcher only sees responses that have a Set-Cookie header, and it gets their
            // raw values.
            if (sCookieDispatcher != null && setCookies != null) {
                sCookieDispatcher.dispatch(uri, setCookies);
            }
            // A 304 to an unconditional request is not treated as unchanged; it goes to the status
            // filter like any other code.
            if (status == HttpURLConnection.HTTP_NOT_MODIFIED && cached != null) {
                return null;
            }
            final HttpDataStatusFilter filter = task.statusFilter != null ? task.statusFilter
                    : HttpDataStatusFilter.DefaultHttpDataStatusFilter.getInstance();
            if (!filter.accept(status)) {
                final String message = "HTTP " + status + ": " + task.uri;
                if (status == HttpURLConnection.HTTP_NOT_FOUND || status == HttpURLConnection.HTTP_GONE) {
                    throw new NotFoundException(message);
                }
                throw new ConnectionException(message);
            }
            final byte[] body;
            // Statuses of 400 and up reach here only when the filter accepts them. Their body is
            // read from the error stream, and a null stream gives an empty body.
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                body = in == null ? new byte[0] : ByteBufferUtil.readAll(in);
            }
            if (received != null) {
                // Length and charset come from this request and the validators from the response;
                // either header may be null.
                received.contentLength = body.length;
                received.charset = task.charset;
                received.lastModified = connection.getHeaderField("Last-Modified");
                received.eTag = connection.getHeaderField("ETag");
            }
            return body;
        } catch (IOException | IllegalArgumentException e) {
            throw new ConnectionException(e);
        } finally {
            // Disconnects on every path, including thrown exceptions and the 304 return.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads the cached file into task.header and returns its body, or null when it can't be read.
     */
    private static byte[] readCache(HttpDataTask task) {
        // The file holds the header first and the body after it, as writeCache writes them.
        // Whatever HttpDataHeader.read leaves unread is the body.
        try (InputStream in = new ByteArrayInputStream(Files.readAllBytes(task.file.toPath()))) {
            task.header = HttpDataHeader.read(in);
            return ByteBufferUtil.readAll(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes header and body to a temporary file, then moves it over the cached one.
     */
    private static void writeCache(HttpDataTask task, byte[] body) {
        // Writing to a temporary name and then renaming keeps readers from seeing a half-written
        // file. Any failure deletes the temp file and keeps the old copy, and the caller still
        // gets its body.
        final File temp = new File(task.file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(temp)) {
            task.header.write(out);
            out.write(body);
        } catch (IOException e) {
            temp.delete();
            return;
        }
        if (!temp.renameTo(task.file)) {
            temp.delete();
        }
    }
}
