/*
 * Stand-in: the local replacement of the back-end's Solr search service (part of LocalServer).
 * /solr/select?cat=<id> answers the documents of a category (the home row, the features, the free
 * videos, a season's or a series' episodes); /solr/search?q=<keyword> answers the documents whose
 * name or description holds the keyword. The documents are read from data/solr/docs.tsv.
 */
package localserver;

import static localserver.LocalServer.quote;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

final class SolrApi {

    private SolrApi() {}

    static void register(HttpServer server) {
        server.createContext("/solr/select", exchange -> {
            String cat = LocalServer.params(exchange).get("cat");
            List<String[]> docs = new ArrayList<>();
            for (String[] doc : docs()) {
                if (Arrays.asList(doc[0].split(",")).contains(cat)) {
                    docs.add(doc);
                }
            }
            answer(exchange, "cat:" + cat, docs);
        });
        server.createContext("/solr/search", exchange -> {
            String q = LocalServer.params(exchange).get("q");
            String keyword = q == null ? "" : q.trim().toLowerCase(Locale.ROOT);
            List<String[]> docs = new ArrayList<>();
            for (String[] doc : docs()) {
                if (!keyword.isEmpty() && (doc[5].toLowerCase(Locale.ROOT).contains(keyword)
                        || doc[6].toLowerCase(Locale.ROOT).contains(keyword))) {
                    docs.add(doc);
                }
            }
            answer(exchange, q, docs);
        });
    }

    /**
     * The documents as columns: categories, id, sequence, rank, userAuth, name, desc.
     */
    private static List<String[]> docs() throws IOException {
        return LocalServer.rows("solr/docs.tsv", "\t", -1);
    }

    private static void answer(HttpExchange exchange, String q, List<String[]> docs)
            throws IOException {
        StringBuilder json = new StringBuilder();
        json.append("{\"responseHeader\":{\"status\":0,\"QTime\":0,\"params\":{\"fl\":\"\",\"q\":")
                .append(quote(q)).append(",\"wt\":\"json\",\"rows\":\"").append(docs.size())
                .append("\"}},\"response\":{\"numFound\":").append(docs.size())
                .append(",\"start\":0,\"docs\":[");
        for (int i = 0; i < docs.size(); i++) {
            String[] doc = docs.get(i);
            json.append(i == 0 ? "" : ",").append("{\"id\":").append(quote(doc[1]))
                    .append(",\"sequence\":").append(doc[2])
                    .append(",\"rank\":").append(doc[3])
                    .append(",\"userAuth\":").append(doc[4])
                    .append(",\"name\":").append(quote(doc[5]))
                    .append(",\"desc\":").append(quote(doc[6])).append("}");
        }
        json.append("]}}");
        LocalServer.send(exchange, 200, "application/json; charset=UTF-8", json.toString());
    }
}
