/*
 * Part of the local back-end stand-in (see LocalServer): the live take-action feed. For
 * /takeaction?d=yyyyMMdd it answers that day's events, one an hour, each naming the take-action
 * page for its hour, so the URL in force changes with the hour.
 */
package localserver;

import com.sun.net.httpserver.HttpServer;

public final class TakeActionApi {

    private TakeActionApi() {}

    static void register(HttpServer server) {
        server.createContext("/takeaction", exchange -> {
            String day = LocalServer.params(exchange).get("d");
            StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<events>\n");
            if (day != null && day.matches("\\d{8}")) {
                for (int hour = 0; hour < 24; hour++) {
                    String hh = String.format("%02d", hour);
                    body.append("    <event s=\"").append(hh).append(":00:00\" d=\"01:00:00\" url=\"")
                            .append(LocalServer.BASE).append("pages/takeaction.html?hour=").append(hh)
                            .append("\"/>\n");
                }
            }
            body.append("</events>\n");
            LocalServer.send(exchange, 200, "text/xml; charset=UTF-8", body.toString());
        });
    }
}
