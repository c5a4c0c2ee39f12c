/*
 * Describes one HTTP data request. Callers set the public fields (uri, charset, parameters, cache
 * and request mode, callbacks), usually through the obtain factories, which also split an optional
 * '[charset]' prefix off the uri. Package-private fields hold per-run state such as resolved URIs,
 * cache file, key, lock and header. copy and recycle carry over only the public settings and clear
 * that state. The enums combine cache and network access and label how a result was obtained, and
 * the key generators turn a task into a cache key string.
 */
package com.garlavo.common.connection;

import android.text.TextUtils;

import com.garlavo.common.connection.cache.disc.DiscCache;

import java.io.File;
import java.net.URI;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.Header;
import org.apache.http.NameValuePair;

public final class HttpDataTask {

    /**
     * Flags are passed in the order readCache, readNetwork, readCacheOnError, storeCache.
     * READ_CACHE_ONLY and READ_NETWORK_ONLY are the two modes with storeCache false.
     */
    public static enum CacheMode {
        // read cache only
        READ_CACHE_ONLY     (true, false, true, false),

        // read network only. cache cannot be used when fail the whole request, although it has partial successful result.
        READ_NETWORK_ONLY   (false, true, false, false),

        // read cache first
        // retrieve data from network and cache the result data
        // if fail from network, read the previous cache data
        READ_CACHE_ON_ERROR (true, true, true, true),

        // read cache first
        // if no cache exits, download from network and cache the result data
        // if fail from network, throw previous network fail exception
        READ_CACHE_IF_NEEDED(true, true, false, true);

        public final boolean readCache;
        public final boolean readNetwork;
        public final boolean readCacheOnError;
        public final boolean storeCache;

        CacheMode(boolean rc, boolean rn, boolean rcoe, boolean sc){
            readCache = rc;
            readNetwork = rn;
            readCacheOnError = rcoe;
            storeCache = sc;
        }
    }

    public static enum RequestMode {
        AUTO,
        POST
    }

    enum ResultType {
        NETWORK("NETWORK", false, false),
        CACHE("CACHE", false, true),
        CACHE_304("304 CACHE", false, true),
        CACHE_ERROR("DIRTY CACHE", true, true);

        final boolean cache;
        final boolean dirty;
        final String name;

        /**
         * Arguments arrive as name, dirty, cache, so CACHE_ERROR is the only dirty type and every
         * type except NETWORK counts as a cache result.
         */
        ResultType(String name, boolean dirty, boolean cache) {
            this.cache = cache;
            this.dirty = dirty;
            this.name = name;
        }
    }

    private static final String DEFAULT_CHARSET = "UTF-8";

    // public fields can be set on the instance of HttpDataTask before using it.
    public String uri = null; // this is the original and non-escaped uri.
    public String charset = DEFAULT_CHARSET;
    public Header[] requestHeaders = null;
    public CacheMode cacheMode = null;
    public RequestMode requestMode = null;
    public KeyGenerator keyGenerator = null;
    public List<NameValuePair> parameters = null;
    public HttpDataStatusFilter statusFilter = null;
    public HttpDataExecutionCallback callback = null;

    /**
     * Nothing in this class assigns these fields except copy, which nulls them all.
     */
    URI rawUri = null; // will be set when building the internal request
    URI requestUri = null; // will be set when building the internal request
    File file = null; // will be set when processing cache
    String key = null; // will be set when processing cache
    DiscCache cache = null; // will be set when processing cache
    ResultType resultType = null; // will be set when processing cache
    ReentrantLock lock = null; // will be set when processing cache
    HttpDataHeader header = null; // will be set when processing cache
    List<NameValuePair> requestParameters = null; // will be set when building the internal request

    public static HttpDataTask obtain(){
        final HttpDataTask instance = new HttpDataTask();
        return instance;
    }

    public static HttpDataTask obtain(String uri) {
        final HttpDataTask request = obtain();
        if (uri != null) {
            final String trimmed = uri.trim();
            request.uri = trimmed;

            // support format: '[charset]uri'
            if (trimmed.length() >= 2 && trimmed.charAt(0) == '[') {
                final int charsetIndex = trimmed.indexOf(']', 1);
                if (charsetIndex != -1) {
                    request.uri = trimmed.substring(charsetIndex + 1);
                    if (charsetIndex > 1) {
                        request.charset = trimmed.substring(1, charsetIndex);
                    }
                }
            }
        }
        return request;
    }

    public static HttpDataTask obtain(String uri, RequestMode requestMode) {
        HttpDataTask request = obtain(uri);
        request.requestMode = requestMode;
        return request;
    }

    public static HttpDataTask obtain(String uri, boolean post) {
        // false maps to AUTO rather than leaving requestMode null.
        return obtain(uri, post ? RequestMode.POST : RequestMode.AUTO);
    }

    public static HttpDataTask obtain(String uri, List<NameValuePair> parameters) {
        HttpDataTask request = obtain(uri);
        request.parameters = parameters;
        return request;
    }

    public static HttpDataTask obtain(String uri, List<NameValuePair> parameters, CacheMode cacheMode) {
        HttpDataTask request = obtain(uri, parameters);
        request.cacheMode = cacheMode;
        return request;
    }

    /**
     * Copies from a blank private instance that copy only reads from: charset returns to UTF-8,
     * the other public fields return to null, and per-run state is cleared.
     */
    public void recycle() {
        copy(EMPTY_HTTP_DATA_REQUEST);
    }

    /**
     * References are assigned, not cloned, so requestHeaders and parameters point at the other
     * task's array and list. Per-run fields are nulled instead of copied so that they are rebuilt
     * for this task.
     */
    public void copy(HttpDataTask another) {
        this.uri = another.uri;
        this.charset = another.charset;
        this.requestHeaders = another.requestHeaders;
        this.cacheMode = another.cacheMode;
        this.requestMode = another.requestMode;
        this.keyGenerator = another.keyGenerator;
        this.parameters = another.parameters;
        this.statusFilter = another.statusFilter;
        this.callback = another.callback;

        this.rawUri = null;
        this.requestUri = null;
        this.file = null;
        this.key = null;
        this.cache = null;
        this.resultType = null;
        this.lock = null;
        this.header = null;
        this.requestParameters = null;
    }

    private static final HttpDataTask EMPTY_HTTP_DATA_REQUEST = new HttpDataTask();

    public static interface KeyGenerator {
        String generate(final HttpDataTask task);
    }

    public static final class DefaultKeyGenerator implements KeyGenerator {

        private static DefaultKeyGenerator INSTANCE = new DefaultKeyGenerator();

        public static DefaultKeyGenerator getInstance() {
            return INSTANCE;
        }

        private DefaultKeyGenerator(){}

        /**
         * Builds the key as "0" + uri, followed by the parameters if any.
         */
        @Override
        public String
        generate(final HttpDataTask task){
            final String key;
            // Example: uri 'a' with p=1 and q=2 gives '0a?p=1&q=2&', with the trailing '&' kept.
            // With no parameters the key is just '0a'. Null entries are skipped, and parameter
            // order changes the key.
            if (task.parameters == null || task.parameters.isEmpty()) {
                key = "0" + task.uri;
            } else {
                final StringBuilder sb = new StringBuilder(32);
                sb.append(0).append(task.uri).append('?');
                for (NameValuePair param : task.parameters) {
                    if (param == null) continue;
                    // names and values are appended untrimmed
                    sb.append(param.getName()).append('=').append(param.getValue()).append('&');
                }
                key = sb.toString();
            }
            return key;
        }
    }

    public static final class FilterableKeyGenerator implements KeyGenerator {

        /**
         * Exception names are trimmed and nulls ignored, then passed through format so they
         * compare the same way as the names checked in generate.
         */
        public FilterableKeyGenerator(final String... exceptions) {
            if (exceptions != null) {
                for (String except : exceptions) {
                    if (except != null) {
                        mExceptParams.add(format(except.trim()));
                    }
                }
            }
        }

        /**
         * Field initializers run before the constructor body, so this set exists when the
         * constructor fills it.
         */
        private final HashSet<String> mExceptParams = new HashSet<String>();

        @Override
        public String
        generate(final HttpDataTask task){
            // Works from the resolved requestUri and requestParameters, not from uri and
            // parameters, so requestUri must be set before this runs. The key keeps the raw,
            // still-escaped URI components.
            final URI uri = task.requestUri;
            final List<NameValuePair> parameters = task.requestParameters;
            final StringBuilder sb = new StringBuilder(32);
            String tmp = uri.getScheme();
            if (tmp != null) {
                sb.append(tmp).append(':');
            }
            // An opaque URI such as 'mailto:x' has no path or query to filter: its scheme-specific
            // part is copied whole and no parameters are appended.
            if (uri.isOpaque()) {
                tmp = uri.getRawSchemeSpecificPart();
                sb.append(tmp);
            } else {
                tmp = uri.getRawAuthority();
                if (tmp != null) {
                    sb.append("//").append(tmp);
                }
                tmp = uri.getRawPath();
                if (tmp != null) {
                    sb.append(tmp);
                }
                // c is '?' when no query survived filtering and '&' otherwise. Example with
                // exception 't': '/p?a=1&t=9#f' plus parameters b=2 and t=5 gives '/p?a=1&b=2#f'.
                tmp = getRawQuery(uri);
                char c = '?';
                if (tmp != null) {
                    c = '&';
                    sb.append('?').append(tmp);
                }
                if (parameters != null) {
                    for (NameValuePair p : parameters) {
                        if (p == null) continue;
                        tmp = p.getName();
                        if (tmp == null) continue;
                        tmp = tmp.trim();
                        if (tmp.length() == 0) continue;
                        if (!mExceptParams.contains(format(tmp))) {
                            sb.append(c).append(tmp).append('=').append(p.getValue());
                            c = '&';
                        }
                    }
                }
            }
            // The fragment goes last, after any added parameters, following URI order.
            tmp = uri.getRawFragment();
            if (tmp != null) {
                sb.append('#').append(tmp);
            }
            return sb.toString();
        }

        /**
         * Returns null for a null or empty query. Example with exception 't': 'a=1&t=9&c=3'
         * becomes '&a=1&t=9&c=3', where '&t=' is at 4 and the next '&' at 8. That keeps '&a=1' +
         * '&c=3', which becomes 'a=1&c=3'. A query of only 't=9' returns null.
         */
        private String getRawQuery(URI uri){
            final String rawQuery = uri.getRawQuery();
            String requestParams = null;
            if (!TextUtils.isEmpty(rawQuery)){
                requestParams = "&" + format(rawQuery.trim());
                for (String expParam : mExceptParams){
                    // The prepended '&' lets the first parameter match too, and the '=' keeps 't'
                    // from matching 'tt=1'.
                    final String exp = "&" + expParam + "=";
                    final int expStart = requestParams.indexOf(exp);
                    if (expStart >= 0){
                        int nextParam = requestParams.indexOf('&', expStart + exp.length());
                        String params = null;
                        // When the excepted parameter comes first, nothing precedes it and only
                        // the tail is kept.
                        if (expStart != 0){
                            params = concat(params, requestParams.substring(0, expStart).trim());
                        }
                        if (nextParam != -1){
                            params = concat(params, requestParams.substring(nextParam));
                        }

                        // keep the query only if any parameter remains after removing the excepted one
                        if (params != null && params.length() > 1)
                            requestParams = params;
                        else
                            return null;
                    }
                }

                // remove '&'
                requestParams = requestParams.substring(1).trim();
                // A query that is blank after trimming yields null, so generate adds no '?' for
                // it.
                if (requestParams.length() == 0)
                    requestParams = null;
            }
            return requestParams;
        }

        /**
         * Returns text unchanged; exception names, the query and parameter names all pass through
         * it, so they stay comparable.
         */
        private static String format(final String text){
            return text;
        }

        private static String concat(final String original, final String append){
            return original != null
                    ? original + append
                    : append;
        }
    }
}
