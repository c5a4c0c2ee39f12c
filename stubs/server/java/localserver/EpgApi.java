/*
 * Part of the local server stand-in: the programme schedule. It repeats the daily lineup in
 * data/epg/lineup.txt for today and the next days (local time of this machine), and answers both
 * the schedule feed and the EPG grid's time-window requests from that one list.
 */
package localserver;

import static localserver.LocalServer.quote;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class EpgApi {

    /** Days in the schedule, today included. */
    static final int DAYS = 7;

    private static final String UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";

    private EpgApi() {}

    static void register(HttpServer server) {
        server.createContext("/epg/schedule.json", EpgApi::schedule);
        server.createContext("/epg/grid", EpgApi::grid);
    }

    /** One programme of the generated schedule. */
    private static final class Programme {
        final ZonedDateTime start;
        final int minutes;
        final String title;
        final String description;

        Programme(ZonedDateTime start, int minutes, String title, String description) {
            this.start = start;
            this.minutes = minutes;
            this.title = title;
            this.description = description;
        }

        long startMillis() {
            return start.toInstant().toEpochMilli();
        }

        long endMillis() {
            return startMillis() + minutes * 60000L;
        }
    }

    /**
     * The lineup laid on each day from today on, in this machine's time zone, as days of
     * programmes.
     */
    private static List<List<Programme>> programmes() throws IOException {
        List<String[]> lineup = LocalServer.rows("epg/lineup.txt", "\\|", 4);
        ZoneId zone = ZoneId.systemDefault();
        LocalDate today = LocalDate.now(zone);
        List<List<Programme>> days = new ArrayList<>();
        for (int i = 0; i < DAYS; i++) {
            List<Programme> day = new ArrayList<>();
            for (String[] entry : lineup) {
                day.add(new Programme(today.plusDays(i).atTime(LocalTime.parse(entry[0])).atZone(zone),
                        Integer.parseInt(entry[1]), entry[2], entry[3]));
            }
            days.add(day);
        }
        return days;
    }

    /**
     * GET /epg/schedule.json: an array of day arrays, each item with its duration (d), title (t),
     * description (ed), UTC start (su) and US/Eastern start (se).
     */
    private static void schedule(HttpExchange exchange) throws IOException {
        SimpleDateFormat utc = format("UTC");
        SimpleDateFormat est = format("US/Eastern");
        StringBuilder sb = new StringBuilder("[");
        for (List<Programme> day : programmes()) {
            sb.append(sb.length() > 1 ? ",[" : "[");
            for (int i = 0; i < day.size(); i++) {
                Programme p = day.get(i);
                Date start = new Date(p.startMillis());
                sb.append(i > 0 ? "," : "").append("{\"d\":").append(p.minutes)
                        .append(",\"t\":").append(quote(p.title))
                        .append(",\"ed\":").append(quote(p.description))
                        .append(",\"su\":").append(quote(utc.format(start)))
                        .append(",\"se\":").append(quote(est.format(start))).append('}');
            }
            sb.append(']');
        }
        LocalServer.send(exchange, 200, "application/json; charset=UTF-8", sb.append(']').toString());
    }

    /**
     * GET /epg/grid?cid=D1,D2&start=S&end=E: for each row (a local day yyyy-MM-dd), the programmes
     * of that day within the same time of day as the UTC window [S, E), in the form the grid reads.
     */
    private static void grid(HttpExchange exchange) throws IOException {
        Map<String, String> params = LocalServer.params(exchange);
        SimpleDateFormat utc = format("UTC");
        ZoneId zone = ZoneId.systemDefault();
        ZonedDateTime start;
        Duration length;
        try {
            start = utc.parse(params.get("start")).toInstant().atZone(zone);
            length = Duration.ofMillis(utc.parse(params.get("end")).getTime() - start.toInstant().toEpochMilli());
        } catch (Exception e) {
            LocalServer.send(exchange, 400, "text/plain", "start and end must be " + UTC_FORMAT + " (UTC)");
            return;
        }
        String cid = params.getOrDefault("cid", "");
        List<List<Programme>> days = programmes();
        StringBuilder sb = new StringBuilder();
        for (String id : cid.split(",")) {
            LocalDate date;
            try {
                date = LocalDate.parse(id);
            } catch (Exception e) {
                continue;
            }
            long from = date.atTime(start.toLocalTime()).atZone(zone).toInstant().toEpochMilli();
            long to = from + length.toMillis();
            for (List<Programme> day : days) {
                for (Programme p : day) {
                    if (p.start.toLocalDate().equals(date) && p.startMillis() < to && p.endMillis() > from) {
                        sb.append(sb.length() > 0 ? "," : "").append("{\"channel_id\":").append(quote(id))
                                .append(",\"program_id\":").append(quote(String.valueOf(p.startMillis())))
                                .append(",\"start_time\":").append(quote(utc.format(new Date(p.startMillis()))))
                                .append(",\"end_time\":").append(quote(utc.format(new Date(p.endMillis()))))
                                .append(",\"name_en_us\":").append(quote(p.title)).append('}');
                    }
                }
            }
        }
        LocalServer.send(exchange, 200, "application/json; charset=UTF-8", "{\"cid\":" + quote(cid)
                + ",\"end_time\":" + quote(params.get("end")) + ",\"epg\":[" + sb + "]}");
    }

    private static SimpleDateFormat format(String zone) {
        SimpleDateFormat format = new SimpleDateFormat(UTC_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(zone));
        return format;
    }
}
