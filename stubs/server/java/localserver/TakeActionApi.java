/*
 * Part of the local back-end stand-in (see LocalServer): the live take-action feed. For
 * /takeaction?d=yyyyMMdd it answers that day's events, one an hour, each naming the take-action
 * page for its hour, so the URL in force changes with the hour. A test may put its own events in
 * their place (put).
 */
package localserver;

import com.sun.net.httpserver.HttpServer;

public final class TakeActionApi {

    /** Events a test put in place of the computed ones, or null. */
    private static volatile String sEvents;

    private TakeActionApi() {}

    /**
     * Answers every day's feed with these events (the XML inside events) until put(null).
     */
    public static void put(String events) {
        sEvents = events;
    }

    static void register(HttpServer server) {
        server.createContext("/takeaction", exchange -> {
            String day = LocalServer.params(exchange).get("d");
            StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<events>\n");
            if (sEvents != null) {
                body.append(sEvents);
            } else if (day != null && day.matches("\\d{8}")) {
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
