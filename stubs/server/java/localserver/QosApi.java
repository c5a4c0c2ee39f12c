/*
 * Part of the local back-end stand-in (see LocalServer): the QoS report server. It accepts the
 * players' heartbeat, stop and error reports at /qos (form POST or query) and keeps them.
 */
package localserver;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class QosApi {

    private static final List<Map<String, String>> REPORTS =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private QosApi() {}

    static void register(HttpServer server) {
        server.createContext("/qos", exchange -> {
            Map<String, String> report = LocalServer.params(exchange);
            if (report.get("eventType") == null) {
                LocalServer.send(exchange, 400, "text/plain", "eventType missing");
                return;
            }
            REPORTS.add(report);
            LocalServer.send(exchange, 200, "text/plain", "OK");
        });
    }

    /**
     * The reports received so far, oldest first (tests may clear it).
     */
    public static List<Map<String, String>> reports() {
        return REPORTS;
    }
}
