/*
 * Part of the local server (a stand-in for the app's back-end): the MVPD token validation. The
 * provider logos, the login page and the "no provider" page are data files under data/mvpd/.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

public final class MvpdApi {

    /** The tokens received for validation, in order: what the server saw (for tests). */
    public static final java.util.List<String> VALIDATED = new java.util.concurrent.CopyOnWriteArrayList<>();

    private MvpdApi() {}

    static void register(HttpServer server) {
        server.createContext("/mvpd/validate", MvpdApi::validate);
    }

    /**
     * POST token: a token of this requestor for its resource, not expired, answers
     * "tokenupdatesuccess"; any other is refused with 403.
     */
    private static void validate(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            LocalServer.send(exchange, 405, "text/plain", "POST only");
            return;
        }
        String token = LocalServer.params(exchange).get("token");
        VALIDATED.add(String.valueOf(token));
        String[] claims = decode(token).split("\\|");
        Map<String, String> lib = LocalServer.libConfig();
        boolean valid = claims.length == 4
                && claims[0].equals(lib.get("adobePassRequestorId"))
                && claims[1].equals(lib.get("adobePassResourceId"))
                && claims[3].matches("\\d+") && Long.parseLong(claims[3]) > System.currentTimeMillis();
        if (valid) {
            LocalServer.send(exchange, 200, "text/plain", "tokenupdatesuccess");
        } else {
            LocalServer.send(exchange, 403, "text/plain", "tokenupdatefailed");
        }
    }

    private static String decode(String token) {
        try {
            return new String(Base64.getDecoder().decode(token == null ? "" : token), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
