/*
 * Part of the local back-end stand-in (see LocalServer): the publish points. For
 * /solr/publishpoint?sequence=N it answers the Solr JSON of that programme's stream, whose
 * path_ipad names a stream file on this server; media/publishpoints.txt lists the known
 * sequences ("sequence path" a line), and any other sequence gets no docs.
 */
package localserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class PublishPointApi {

    private PublishPointApi() {}

    static void register(HttpServer server) {
        server.createContext("/solr/publishpoint", exchange -> {
            String sequence = LocalServer.params(exchange).get("sequence");
            String path = sequence == null ? null : streamPath(sequence.trim());
            StringBuilder docs = new StringBuilder();
            if (path != null) {
                docs.append("{\"progType\":1,\"path_ipad\":\"").append(LocalServer.BASE).append(path)
                        .append("\",\"path_android\":\"\",\"path_androidtab\":\"\",\"sequence\":")
                        .append(sequence.trim()).append(",\"description\":\"\"}");
            }
            String body = "{\"responseHeader\":{\"status\":0,\"QTime\":1,\"params\":{\"fl\":\"\",\"q\":\"sequence:"
                    + (path != null ? sequence.trim() : "") + "\",\"wt\":\"json\"}},\"response\":{\"numFound\":"
                    + (path != null ? 1 : 0) + ",\"start\":0,\"docs\":[" + docs + "]}}";
            LocalServer.send(exchange, 200, "application/json; charset=UTF-8", body);
        });
    }

    /**
     * The stream file's path (without the leading slash) listed for the sequence, or null.
     */
    private static String streamPath(String sequence) throws IOException {
        for (String line : Files.readAllLines(LocalServer.data("media/publishpoints.txt").toPath(),
                StandardCharsets.UTF_8)) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length == 2 && parts[0].equals(sequence)) {
                return parts[1].startsWith("/") ? parts[1].substring(1) : parts[1];
            }
        }
        return null;
    }
}
