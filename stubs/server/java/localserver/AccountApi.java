/*
 * Stand-in: the account back-end (locServer and locServer_Secure under /account) and the stream
 * URL signer (/sloc), which can't be reached from here. It keeps its own user list (seeded from
 * stubs/server/data/account/users.xml), tokens and cookie sessions in memory: login by password
 * or token, session poll, forgot password, logout, device unlink, username check, register,
 * billing info, publish points, and the nlservices authenticate / session check / publish point
 * calls. Order and subscription are billing: they answer unpaid unless a test calls
 * setPaymentsAccepted(true).
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

public final class AccountApi {

    /** Session cookie set by a login. */
    public static final String COOKIE = "JSESSIONID";

    /** How far the t of a signing request may be from the server's clock. */
    private static final long SIGN_WINDOW_MS = 5 * 60 * 1000L;

    /** How long a signed stream URL stays valid, in seconds. */
    private static final long STREAM_TOKEN_TTL_S = 6 * 60 * 60L;

    /** The stream host's own key for the signed parameter; never leaves the server. */
    private static final byte[] STREAM_KEY = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);

    private static final Map<String, User> USERS = new ConcurrentHashMap<>();

    /** token -> user name */
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    /** session id -> user name */
    private static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();

    /** publish point id -> {path, free} */
    private static final Map<String, String[]> POINTS = new ConcurrentHashMap<>();

    private static volatile boolean sPaymentsAccepted;

    /** The paths of the calls received, in order: what the server saw (for tests). */
    public static final java.util.List<String> CALLS = new java.util.concurrent.CopyOnWriteArrayList<>();

    private AccountApi() {}

    static final class User {
        final String name;
        String password;
        String givenName;
        String status;
        boolean subscription;
        final Map<String, String> billing = new LinkedHashMap<>();

        User(String name) {
            this.name = name;
        }
    }

    static void register(HttpServer server) {
        load();
        server.createContext("/account", AccountApi::handle);
        server.createContext("/sloc", AccountApi::sign);
    }

    /**
     * Billing switch for tests: false (the default) makes order and subscription answer unpaid.
     */
    public static void setPaymentsAccepted(boolean accepted) {
        sPaymentsAccepted = accepted;
    }

    /**
     * Ends every session of the user on the server side, as an expiry would; tokens stay.
     */
    public static void endSessions(String userName) {
        SESSIONS.values().removeIf(userName::equals);
    }

    private static void load() {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            NodeList users = factory.newDocumentBuilder()
                    .parse(LocalServer.data("account/users.xml")).getElementsByTagName("user");
            for (int i = 0; i < users.getLength(); i++) {
                Element e = (Element) users.item(i);
                User user = new User(e.getAttribute("name"));
                user.password = e.getAttribute("password");
                user.givenName = e.getAttribute("givenName");
                user.status = e.getAttribute("status");
                user.subscription = "true".equals(e.getAttribute("subscription"));
                USERS.put(user.name.toLowerCase(Locale.US), user);
            }
            NodeList points = factory.newDocumentBuilder()
                    .parse(LocalServer.data("account/publishpoints.xml")).getElementsByTagName("point");
            for (int i = 0; i < points.getLength(); i++) {
                Element e = (Element) points.item(i);
                POINTS.put(e.getAttribute("id"), new String[] {e.getAttribute("path"), e.getAttribute("free")});
            }
        } catch (Exception e) {
            throw new IllegalStateException("account data", e);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        CALLS.add(exchange.getRequestURI().getPath());
        String path = exchange.getRequestURI().getPath().substring("/account".length());
        Map<String, String> params = LocalServer.params(exchange);
        switch (path) {
            case "/secure/login":
                login(exchange, params, false);
                break;
            case "/secure/authenticate":
                login(exchange, params, true);
                break;
            case "/servlets/sessionpoll":
            case "/service/sessionpoll":
                sessionPoll(exchange, params);
                break;
            case "/servlets/forgotpassword":
                reply(exchange, user(params.get("username")) != null ? "passwordsent" : "loginnotfound", null);
                break;
            case "/servlets/logout":
                logout(exchange, params);
                break;
            case "/secure/unlinkdevice":
                reply(exchange, TOKENS.remove(String.valueOf(params.get("token"))) != null
                        ? "deviceunlinked" : "failedtoken", null);
                break;
            case "/servlets/checkloginavailability":
                checkUsername(exchange, params);
                break;
            case "/secure/chargeregister":
                if (params.containsKey("productid")) {
                    purchase(exchange, params, "subscribedsuccess");
                } else {
                    registerUser(exchange, params);
                }
                break;
            case "/secure/order":
                purchase(exchange, params, "ordered");
                break;
            case "/secure/account":
                billingInfo(exchange);
                break;
            case "/servlets/publishpoint":
            case "/service/publishpoint":
                publishPoint(exchange, params);
                break;
            default:
                LocalServer.send(exchange, 404, "text/plain", "Not found");
        }
    }

    private static User user(String name) {
        return name == null ? null : USERS.get(name.toLowerCase(Locale.US));
    }

    /** The user of the request's session cookie, or null. */
    private static User sessionUser(HttpExchange exchange) {
        String session = LocalServer.cookie(exchange, COOKIE);
        return session == null ? null : user(SESSIONS.get(session));
    }

    /**
     * Password or token login. The account calls answer the code at the top level; the
     * nlservices authenticate call (inData) answers it inside &lt;data&gt;.
     */
    private static void login(HttpExchange exchange, Map<String, String> params, boolean inData)
            throws IOException {
        String token = params.get("token");
        User user;
        String code;
        if (params.containsKey("username")) {
            user = user(params.get("username"));
            code = user == null ? "loginnotfound"
                    : !user.password.equals(params.get("password")) ? "loginfailed"
                    : user.status.isEmpty() ? "loginsuccess" : user.status;
            token = null;
        } else {
            user = token == null ? null : user(TOKENS.get(token));
            code = user == null ? "loginfailed" : user.status.isEmpty() ? "loginsuccess" : user.status;
        }
        Map<String, String> data = new LinkedHashMap<>();
        if (inData) {
            data.put("code", code);
        }
        if ("loginsuccess".equals(code)) {
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                TOKENS.put(token, user.name);
            }
            String session = UUID.randomUUID().toString();
            SESSIONS.put(session, user.name);
            exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Path=/");
            data.put("token", token);
            data.put(inData ? "username" : "userName", user.name);
            data.put(inData ? "firstName" : "givenName", user.givenName);
            data.put("hasSubscription", String.valueOf(user.subscription));
            if (!inData) {
                data.put("isLoggedIn", "true");
                data.put("currentTime", String.valueOf(System.currentTimeMillis()));
                data.put("currentDate", now());
            }
        }
        reply(exchange, inData ? null : code, data);
    }

    private static void sessionPoll(HttpExchange exchange, Map<String, String> params) throws IOException {
        User user = sessionUser(exchange);
        Map<String, String> data = new LinkedHashMap<>();
        data.put("isLoggedIn", String.valueOf(user != null));
        data.put("currentDate", now());
        if (user != null && "true".equals(params.get("uid"))) {
            data.put("uid", user.name);
        }
        reply(exchange, user != null ? "sessionpoll" : "noaccess", data);
    }

    private static void logout(HttpExchange exchange, Map<String, String> params) throws IOException {
        String session = LocalServer.cookie(exchange, COOKIE);
        boolean ended = session != null && SESSIONS.remove(session) != null;
        boolean dropped = params.get("token") != null && TOKENS.remove(params.get("token")) != null;
        if (ended || dropped) {
            exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=; Path=/; Max-Age=0");
        }
        reply(exchange, ended || dropped ? "logout" : "noaccess", null);
    }

    private static void checkUsername(HttpExchange exchange, Map<String, String> params) throws IOException {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("userName", params.get("username"));
        reply(exchange, user(params.get("username")) != null ? "alreadyexists" : "available", data);
    }

    private static void registerUser(HttpExchange exchange, Map<String, String> params) throws IOException {
        String name = params.get("username");
        String password = params.get("password");
        if (name == null || password == null) {
            reply(exchange, "failedregister", null);
            return;
        }
        User user = new User(name);
        user.password = password;
        user.givenName = String.valueOf(params.get("firstname"));
        user.status = "";
        reply(exchange, USERS.putIfAbsent(name.toLowerCase(Locale.US), user) == null
                ? "registered" : "alreadyexists", null);
    }

    /**
     * Subscription and order: unpaid unless a test accepted payments; then they need a session.
     */
    private static void purchase(HttpExchange exchange, Map<String, String> params, String success)
            throws IOException {
        User user = sessionUser(exchange);
        if (!sPaymentsAccepted) {
            reply(exchange, "failedpayment", null);
        } else if (user == null) {
            reply(exchange, "noaccess", null);
        } else {
            for (String key : new String[] {"address1", "address2", "city", "state", "zip", "country"}) {
                String value = params.containsKey(key) ? params.get(key) : params.get("billing_" + key);
                if (value != null) {
                    user.billing.put(key, value);
                }
            }
            if (params.containsKey("productid")) {
                user.subscription = true;
            }
            reply(exchange, success, null);
        }
    }

    private static void billingInfo(HttpExchange exchange) throws IOException {
        User user = sessionUser(exchange);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><account>");
        if (user == null) {
            xml.append("<noAccess/>");
        } else {
            xml.append("<login><userName>").append(esc(user.name)).append("</userName><email>")
                    .append(esc(user.name)).append("</email></login>");
            xml.append("<billingAddress>");
            for (Map.Entry<String, String> e : user.billing.entrySet()) {
                xml.append('<').append(e.getKey()).append('>').append(esc(e.getValue()))
                        .append("</").append(e.getKey()).append('>');
            }
            xml.append("</billingAddress>");
        }
        LocalServer.send(exchange, 200, "text/xml; charset=UTF-8", xml.append("</account>").toString());
    }

    /**
     * A stream path for a known id; a point that is not free needs the session of a subscriber.
     */
    private static void publishPoint(HttpExchange exchange, Map<String, String> params) throws IOException {
        String[] point = POINTS.get(String.valueOf(params.get("id")));
        User user = sessionUser(exchange);
        if (point == null) {
            reply(exchange, "notfound", null);
        } else if (!"true".equals(point[1]) && (user == null || !user.subscription)) {
            reply(exchange, "noaccess", null);
        } else {
            LocalServer.send(exchange, 200, "text/xml; charset=UTF-8",
                    "<?xml version=\"1.0\" encoding=\"utf-8\"?><result><path>" + esc(point[0]) + "</path></result>");
        }
    }

    /**
     * Stream URL signing: checks t against the clock and h = md5(secretKeyPrefix + num1 + t + sloc
     * + "?url=" + url) with the keys of the lib config feed, then answers hdnts=exp=..~hmac=..
     * where the hmac covers the stream path and the expiry.
     */
    private static void sign(HttpExchange exchange) throws IOException {
        CALLS.add(exchange.getRequestURI().getPath());
        Map<String, String> params = LocalServer.params(exchange);
        String url = params.get("url");
        String t = params.get("t");
        String h = params.get("h");
        try {
            Map<String, String> config = LocalServer.libConfig();
            long age = Math.abs(System.currentTimeMillis() - Long.parseLong(t));
            String expected = md5(config.get("secretKeyPrefix") + config.get("num1") + t
                    + config.get("sloc") + "?url=" + url);
            if (url == null || age > SIGN_WINDOW_MS || !expected.equals(h)) {
                LocalServer.send(exchange, 403, "text/plain", "HTTP Status 403 - bad signature");
                return;
            }
            long exp = System.currentTimeMillis() / 1000 + STREAM_TOKEN_TTL_S;
            String acl = URI.create(url).getPath();
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(STREAM_KEY, "HmacSHA256"));
            String hmac = HexFormat.of().formatHex(
                    mac.doFinal(("exp=" + exp + "~acl=" + acl).getBytes(StandardCharsets.UTF_8)));
            LocalServer.send(exchange, 200, "text/plain", "hdnts=exp=" + exp + "~acl=" + acl + "~hmac=" + hmac);
        } catch (Exception e) {
            LocalServer.send(exchange, 400, "text/plain", "HTTP Status 400 - bad request");
        }
    }

    static String md5(String text) throws Exception {
        return HexFormat.of().formatHex(
                MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date());
    }

    /** Answers &lt;result&gt;[&lt;code&gt;][&lt;data&gt;...&lt;/data&gt;]&lt;/result&gt;. */
    private static void reply(HttpExchange exchange, String code, Map<String, String> data) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><result>");
        if (code != null) {
            xml.append("<code>").append(code).append("</code>");
        }
        if (data != null && !data.isEmpty()) {
            xml.append("<data>");
            for (Map.Entry<String, String> e : data.entrySet()) {
                xml.append('<').append(e.getKey()).append('>').append(esc(e.getValue()))
                        .append("</").append(e.getKey()).append('>');
            }
            xml.append("</data>");
        }
        LocalServer.send(exchange, 200, "text/xml; charset=UTF-8", xml.append("</result>").toString());
    }

    private static String esc(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
