/*
 * Part of the local server stand-in: a small Twitter API, which can't be reached from here.
 * OAuth 1.0a sign-in is a plain stand-in (no signature check; whoever names a screen name on the
 * sign-in page is that user); tweets posted are kept in memory with their user and time, and the
 * search answers the kept tweets that hold every word of the query, newest first, a page at a
 * time. twitter4j reaches it through the twitter4j.* settings in twitter4j.properties.
 */
package localserver;

import static localserver.LocalServer.quote;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class TwitterApi {

    private static final String BASE = "/twitter/";

    private static final int DEFAULT_COUNT = 15;

    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    /** A sign-in in progress, by request token. */
    private static final class Pending {
        final String callback;
        String verifier;
        String screenName;

        Pending(String callback) {
            this.callback = callback;
        }
    }

    private static final class User {
        final long id;
        final String screenName;
        final String name;

        User(long id, String screenName, String name) {
            this.id = id;
            this.screenName = screenName;
            this.name = name;
        }
    }

    private static final class Tweet {
        final long id;
        final User user;
        final String text;
        final long createdAt;

        Tweet(long id, User user, String text, long createdAt) {
            this.id = id;
            this.user = user;
            this.text = text;
            this.createdAt = createdAt;
        }
    }

    private static final Map<String, Pending> sPending = new ConcurrentHashMap<>();

    /** Users by access token. */
    private static final Map<String, User> sSessions = new ConcurrentHashMap<>();

    private static final Map<String, User> sUsers = new HashMap<>();

    /** Oldest first; ids grow with time. */
    private static final List<Tweet> sTweets = new ArrayList<>();

    private static long sNextTweetId = 1000;

    private TwitterApi() {}

    static void register(HttpServer server) throws IOException {
        loadTweets();
        server.createContext(BASE + "oauth/request_token", TwitterApi::requestToken);
        server.createContext(BASE + "oauth/authenticate", TwitterApi::signInPage);
        server.createContext(BASE + "oauth/decide", TwitterApi::decide);
        server.createContext(BASE + "oauth/access_token", TwitterApi::accessToken);
        server.createContext(BASE + "1.1/statuses/update.json", TwitterApi::update);
        server.createContext(BASE + "1.1/search/tweets.json", TwitterApi::search);
    }

    private static void loadTweets() throws IOException {
        long now = System.currentTimeMillis();
        List<String[]> seeds = LocalServer.rows("twitter/tweets.txt", "\\|", 4);
        seeds.sort((a, b) -> Integer.parseInt(b[0]) - Integer.parseInt(a[0]));
        synchronized (sTweets) {
            for (String[] seed : seeds) {
                sTweets.add(new Tweet(sNextTweetId++, user(seed[1], seed[2]), seed[3],
                        now - Integer.parseInt(seed[0]) * 60000L));
            }
        }
    }

    private static User user(String screenName, String name) {
        synchronized (sUsers) {
            return sUsers.computeIfAbsent(screenName, s -> new User(sUsers.size() + 1, s, name));
        }
    }

    /**
     * The request's parameters with the oauth_* values of its OAuth Authorization header (twitter4j
     * sends some of them in the header, some as parameters).
     */
    private static Map<String, String> oauth(HttpExchange exchange) throws IOException {
        Map<String, String> values = LocalServer.params(exchange);
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.startsWith("OAuth ")) {
            Matcher m = OAUTH_PARAM.matcher(header);
            while (m.find()) {
                values.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    /** POST oauth/request_token, with oauth_callback: a new request token. */
    private static void requestToken(HttpExchange exchange) throws IOException {
        Map<String, String> oauth = oauth(exchange);
        if (oauth.get("oauth_consumer_key") == null || oauth.get("oauth_callback") == null) {
            error(exchange, 401, 32, "Could not authenticate you.");
            return;
        }
        String token = UUID.randomUUID().toString();
        sPending.put(token, new Pending(oauth.get("oauth_callback")));
        LocalServer.send(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret="
                + UUID.randomUUID() + "&oauth_callback_confirmed=true");
    }

    /** GET oauth/authenticate?oauth_token=T: the sign-in page, a screen name and two buttons. */
    private static void signInPage(HttpExchange exchange) throws IOException {
        String token = LocalServer.params(exchange).get("oauth_token");
        if (token == null || !sPending.containsKey(token)) {
            LocalServer.send(exchange, 400, "text/html; charset=UTF-8", "<html><body>Unknown request token.</body></html>");
            return;
        }
        LocalServer.send(exchange, 200, "text/html; charset=UTF-8", "<html><body>"
                + "<form method=\"get\" action=\"" + BASE + "oauth/decide\">"
                + "<input type=\"hidden\" name=\"oauth_token\" value=\"" + token + "\"/>"
                + "<p>Screen name <input type=\"text\" name=\"screen_name\" value=\"viewer\"/></p>"
                + "<input type=\"submit\" name=\"allow\" value=\"Sign in\"/> "
                + "<input type=\"submit\" name=\"deny\" value=\"Cancel\"/>"
                + "</form></body></html>");
    }

    /**
     * GET oauth/decide: the sign-in page's answer; goes on to the callback URL with a verifier,
     * or with denied when cancelled.
     */
    private static void decide(HttpExchange exchange) throws IOException {
        Map<String, String> params = LocalServer.params(exchange);
        String token = params.get("oauth_token");
        Pending pending = token == null ? null : sPending.get(token);
        if (pending == null) {
            LocalServer.send(exchange, 400, "text/html; charset=UTF-8", "<html><body>Unknown request token.</body></html>");
            return;
        }
        String query;
        String screenName = params.getOrDefault("screen_name", "").trim();
        if (params.containsKey("deny") || screenName.isEmpty()) {
            sPending.remove(token);
            query = "denied=" + token;
        } else {
            pending.screenName = screenName;
            pending.verifier = UUID.randomUUID().toString();
            query = "oauth_token=" + token + "&oauth_verifier=" + pending.verifier;
        }
        exchange.getResponseHeaders().set("Location",
                pending.callback + (pending.callback.contains("?") ? "&" : "?") + query);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    /** POST oauth/access_token, with the request token and verifier: an access token. */
    private static void accessToken(HttpExchange exchange) throws IOException {
        Map<String, String> oauth = oauth(exchange);
        String token = oauth.get("oauth_token");
        Pending pending = token == null ? null : sPending.get(token);
        if (pending == null || pending.verifier == null
                || !pending.verifier.equals(oauth.get("oauth_verifier"))) {
            error(exchange, 401, 89, "Invalid or expired token.");
            return;
        }
        sPending.remove(token);
        User user = user(pending.screenName, pending.screenName);
        String access = user.id + "-" + UUID.randomUUID();
        sSessions.put(access, user);
        LocalServer.send(exchange, 200, "text/plain", "oauth_token=" + access + "&oauth_token_secret="
                + UUID.randomUUID() + "&user_id=" + user.id + "&screen_name=" + user.screenName);
    }

    /** The user of the request's access token, or null after a 401 answer. */
    private static User signedIn(HttpExchange exchange, Map<String, String> params) throws IOException {
        String token = params.get("oauth_token");
        User user = token == null ? null : sSessions.get(token);
        if (user == null) {
            error(exchange, 401, 89, "Invalid or expired token.");
        }
        return user;
    }

    /** POST 1.1/statuses/update.json?status=S: keeps the tweet and answers it. */
    private static void update(HttpExchange exchange) throws IOException {
        Map<String, String> params = oauth(exchange);
        User user = signedIn(exchange, params);
        if (user == null) {
            return;
        }
        String text = params.getOrDefault("status", "").trim();
        if (text.isEmpty()) {
            error(exchange, 403, 170, "Missing required parameter: status.");
            return;
        }
        Tweet tweet;
        synchronized (sTweets) {
            tweet = new Tweet(sNextTweetId++, user, text, System.currentTimeMillis());
            sTweets.add(tweet);
        }
        LocalServer.send(exchange, 200, "application/json; charset=UTF-8", json(tweet));
    }

    /**
     * GET 1.1/search/tweets.json?q=Q[&count=N][&max_id=M]: the kept tweets holding every word of
     * Q (any case), newest first, at most N of them with ids up to M; next_results asks for the
     * following page while there is one.
     */
    private static void search(HttpExchange exchange) throws IOException {
        Map<String, String> params = oauth(exchange);
        if (signedIn(exchange, params) == null) {
            return;
        }
        String q = params.getOrDefault("q", "").trim();
        if (q.isEmpty()) {
            error(exchange, 400, 25, "Query parameters are missing.");
            return;
        }
        int count = DEFAULT_COUNT;
        long maxId = Long.MAX_VALUE;
        try {
            if (params.containsKey("count")) {
                count = Math.max(1, Integer.parseInt(params.get("count")));
            }
            if (params.containsKey("max_id")) {
                maxId = Long.parseLong(params.get("max_id"));
            }
        } catch (NumberFormatException e) {
            error(exchange, 400, 44, "Invalid count or max_id.");
            return;
        }
        String[] words = q.toLowerCase(Locale.US).split("\\s+");
        List<Tweet> page = new ArrayList<>();
        boolean more = false;
        synchronized (sTweets) {
            for (int i = sTweets.size() - 1; i >= 0 && !more; i--) {
                Tweet tweet = sTweets.get(i);
                if (tweet.id <= maxId && matches(tweet, words)) {
                    if (page.size() < count) {
                        page.add(tweet);
                    } else {
                        more = true;
                    }
                }
            }
        }
        String encoded = URLEncoder.encode(q, StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder("{\"statuses\":[");
        for (int i = 0; i < page.size(); i++) {
            sb.append(i > 0 ? "," : "").append(json(page.get(i)));
        }
        long first = page.isEmpty() ? 0 : page.get(0).id;
        sb.append("],\"search_metadata\":{\"completed_in\":0.001,\"max_id\":").append(first)
                .append(",\"max_id_str\":\"").append(first).append("\",\"since_id\":0,\"since_id_str\":\"0\"")
                .append(",\"query\":").append(quote(encoded)).append(",\"count\":").append(count)
                .append(",\"refresh_url\":\"?since_id=").append(first).append("&q=").append(encoded)
                .append("&include_entities=1\"");
        if (more) {
            sb.append(",\"next_results\":\"?max_id=").append(page.get(page.size() - 1).id - 1)
                    .append("&q=").append(encoded).append("&count=").append(count)
                    .append("&include_entities=1\"");
        }
        LocalServer.send(exchange, 200, "application/json; charset=UTF-8", sb.append("}}").toString());
    }

    private static boolean matches(Tweet tweet, String[] words) {
        String text = tweet.text.toLowerCase(Locale.US);
        for (String word : words) {
            if (!text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static String json(Tweet tweet) {
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String avatar = LocalServer.BASE + "twitter/avatar.png";
        return "{\"created_at\":" + quote(format.format(new Date(tweet.createdAt)))
                + ",\"id\":" + tweet.id + ",\"id_str\":\"" + tweet.id + "\""
                + ",\"text\":" + quote(tweet.text) + ",\"source\":\"web\",\"truncated\":false"
                + ",\"retweet_count\":0,\"favorite_count\":0,\"favorited\":false,\"retweeted\":false"
                + ",\"lang\":\"en\",\"entities\":{\"hashtags\":[],\"urls\":[],\"user_mentions\":[]}"
                + ",\"user\":{\"id\":" + tweet.user.id + ",\"id_str\":\"" + tweet.user.id + "\""
                + ",\"name\":" + quote(tweet.user.name) + ",\"screen_name\":" + quote(tweet.user.screenName)
                + ",\"profile_image_url\":" + quote(avatar) + ",\"profile_image_url_https\":" + quote(avatar)
                + "}}";
    }

    private static void error(HttpExchange exchange, int status, int code, String message) throws IOException {
        LocalServer.send(exchange, status, "application/json; charset=UTF-8",
                "{\"errors\":[{\"code\":" + code + ",\"message\":" + quote(message) + "}]}");
    }
}
