package com.garlavo.common.connection.cookie;

import java.net.URI;
import java.util.List;

/**
 * Receives the cookies that responses set, for example to hand them on to a WebView's cookie
 * manager. HttpDataService keeps its own store whether or not a dispatcher is set.
 */
public interface CookieDispatcher {

    /**
     * @param uri The request that got the response
     * @param setCookies The response's Set-Cookie header values
     */
    void dispatch(URI uri, List<String> setCookies);
}
