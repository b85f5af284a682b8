package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's web site, its JSON API and its messaging server, which can't be had
 * here. It serves, on this machine only, the site's API answers from data/ (hello, siteconfig,
 * menus, sites, locatesite: "{base}" becomes the address it is reached at, "{hash:NAME}" the
 * hash of data file NAME, so a changed file changes the hash that names it) and its pages from
 * pages/ with their X-Tordelor-Page-Title. It registers devices (register.json issues a pass key
 * and a bearer token, unregister.json drops them) and serves data/messages.json to the device
 * that shows its token. Its login page checks a user against data/users.json and returns to the
 * app's login return URL with a login token (for _kgologin_action=logout it returns at once);
 * logintoken.json and logouttoken.json answer for a token it issued. It records the paths asked
 * for so that a run can tell what the app loaded.
 *
 * Run: java stubs/site/StandInSite.java [port] [folder of data/ and pages/]
 */
public final class StandInSite implements HttpHandler {
    private static final Pattern TITLE = Pattern.compile("<title>([^<]*)</title>");
    private static final Pattern HASH = Pattern.compile("\\{hash:([\\w.]+)}");
    private final HttpServer server;
    private final Path root;
    /** Signed-in users: login token to user name. */
    private final Map<String, String> logins = new ConcurrentHashMap<>();
    /** Registered devices: device id to bearer token. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public StandInSite(Path root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public StandInSite start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestURI().toString());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.equals("register.json") || name.equals("unregister.json")) {
            send(exchange, 200, "application/json", register(query(exchange), base, name.equals("register.json")));
            return;
        }
        if (path.equals("/login")) {
            Map<String, String> query = query(exchange);
            String returnUrl = query.getOrDefault("_kgologin_native_return_url", "");
            if ("logout".equals(query.get("_kgologin_action"))) {
                // A sign-out needs no form: the browser goes straight back to the app.
                exchange.getResponseHeaders().add("Location", loginReturn(returnUrl, base, Map.of(
                        "_kgologin_status", "1", "_kgologin_action", "logout", "_kgologin_authority", "campus")));
                send(exchange, 302, "text/plain", "");
                return;
            }
            send(exchange, 200, "text/html", "<!DOCTYPE html><html><head><title>Sign in</title></head><body>"
                    + "<form action=\"/login/submit\" method=\"get\"><input name=\"user\"><input name=\"password\" type=\"password\">"
                    + "<input type=\"hidden\" name=\"return\" value=\"" + returnUrl + "\"><button>Sign in</button></form></body></html>");
            return;
        }
        if (path.equals("/login/submit")) {
            Map<String, String> query = query(exchange);
            String user = query.getOrDefault("user", "");
            boolean ok = Pattern.compile("\"" + Pattern.quote(user) + "\":\\s*\\{\"password\":\\s*\""
                    + Pattern.quote(query.getOrDefault("password", "")) + "\"").matcher(users()).find() && !user.isEmpty();
            String token = UUID.randomUUID().toString();
            if (ok) {
                logins.put(token, user);
            }
            Map<String, String> values = new LinkedHashMap<>();
            values.put("_kgologin_status", ok ? "1" : "0");
            values.put("_kgologin_action", "login");
            values.put("_kgologin_authority", "campus");
            if (ok) {
                values.put("_kgologin_return_api", base + "/tordelor/logintoken.json?token=" + token);
            }
            values.put("_kgologin_failure_url", base + "/login");
            exchange.getResponseHeaders().add("Location", loginReturn(query.getOrDefault("return", ""), base, values));
            send(exchange, 302, "text/plain", "");
            return;
        }
        if (name.equals("logintoken.json") || name.equals("logouttoken.json")) {
            String token = query(exchange).getOrDefault("token", "");
            String user = name.equals("logintoken.json") ? logins.get(token) : logins.remove(token);
            if (user == null) {
                send(exchange, 200, "application/json", "{\"command\": \"" + name.replace(".json", "")
                        + "\", \"error\": {\"code\": 1, \"title\": \"Not signed in\", \"message\": \"Unknown token\"}}");
                return;
            }
            send(exchange, 200, "application/json", login(user, token, base, name.equals("logintoken.json")));
            return;
        }
        if (path.startsWith("/messaging/api/applications/") && path.endsWith("/messages")) {
            String[] parts = path.split("/");
            String token = tokens.get(parts[parts.length - 2]);
            if (token == null || !("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                send(exchange, 401, "application/json", "{\"error\": \"unauthorized\"}");
                return;
            }
            send(exchange, 200, "application/json", fill(root.resolve("data").resolve("messages.json"), base));
            return;
        }
        Path file;
        String type;
        if (path.startsWith("/tordelor/") && name.endsWith(".json")) {
            file = root.resolve("data").resolve(name);
            type = "application/json";
        } else {
            file = root.resolve("pages").resolve((name.isEmpty() ? "home" : name) + ".html");
            type = "text/html";
        }
        if (!Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "Not found: " + path);
            return;
        }
        String body = fill(file, base);
        Matcher title = TITLE.matcher(body);
        if (title.find()) {
            exchange.getResponseHeaders().add("X-Tordelor-Page-Title", title.group(1));
        }
        send(exchange, 200, type, body);
    }

    /** A data file with its address and hashes filled in. */
    private String fill(Path file, String base) throws IOException {
        Matcher hash = HASH.matcher(Files.readString(file).replace("{base}", base));
        StringBuilder out = new StringBuilder();
        while (hash.find()) {
            hash.appendReplacement(out, hashOf(root.resolve("data").resolve(hash.group(1))));
        }
        return hash.appendTail(out).toString();
    }

    private static String hashOf(Path file) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(file));
            return String.format("%040x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /**
     * Where the browser goes back to the app with the login values: an intent URL
     * ("intent://...#Intent;...;") carries them as string extras before its end, as the browser
     * hands them to the activity it starts; a plain return URL (or none: the site's home) carries
     * them in its query. The success URL is the site's home.
     */
    private static String loginReturn(String returnUrl, String base, Map<String, String> values) {
        Map<String, String> all = new LinkedHashMap<>(values);
        all.put("_kgologin_success_url", base + "/home");
        boolean intent = returnUrl.startsWith("intent:") && returnUrl.contains("#Intent;");
        StringBuilder target = new StringBuilder(returnUrl.isEmpty() ? base + "/home" : returnUrl);
        if (intent) {
            target.setLength(target.lastIndexOf(";") + 1);
        }
        String separator = intent ? "" : target.indexOf("?") < 0 ? "?" : "&";
        for (Map.Entry<String, String> value : all.entrySet()) {
            String encoded = URLEncoder.encode(value.getValue(), StandardCharsets.UTF_8);
            target.append(intent ? "S." + value.getKey() + "=" + encoded.replace("+", "%20") + ";"
                    : separator + value.getKey() + "=" + encoded);
            separator = "&";
        }
        return intent ? target.append("end").toString() : target.toString();
    }

    private String users() throws IOException {
        return Files.readString(root.resolve("data").resolve("users.json"));
    }

    /** The login (or logout) token answer for a signed-in user. */
    private String login(String user, String token, String base, boolean login) throws IOException {
        Matcher entry = Pattern.compile("\"" + Pattern.quote(user) + "\":\\s*\\{[^}]*\"name\":\\s*\"([^\"]*)\"[^}]*\"appLockTimeout\":\\s*(\\d+)")
                .matcher(users());
        String fullName = entry.find() ? entry.group(1) : user;
        String lockTimeout = entry.find(0) ? entry.group(2) : "0";
        String api = base + "/tordelor/";
        return "{\"command\": \"" + (login ? "logintoken" : "logouttoken") + "\", \"response\": {"
                + (login ? "\"login\": true" : "\"logout\": true") + ", \"userId\": \"" + user
                + "\", \"authority\": \"campus\", \"userAttributes\": {\"name\": \"" + fullName + "\"}"
                + ", \"returnURL\": \"" + URLEncoder.encode(base + "/home", StandardCharsets.UTF_8) + "\""
                + (login ? ", \"logoutTokenAPI\": \"" + URLEncoder.encode(api + "logouttoken.json?token=" + token, StandardCharsets.UTF_8)
                        + "\", \"loginTokenAPI\": \"" + URLEncoder.encode(api + "logintoken.json?token=" + token + "&_kgologin_authority=campus", StandardCharsets.UTF_8)
                        + "\", \"appLockTimeout\": " + lockTimeout + ", \"options\": [\"biometricRequested\"]" : "")
                + "}}";
    }

    /** Registers (or unregisters) the device named by the query and answers its registration. */
    private String register(Map<String, String> query, String base, boolean register) {
        String deviceId = query.getOrDefault("device_id", UUID.randomUUID().toString());
        String passKey = query.getOrDefault("pass_key", UUID.randomUUID().toString());
        String token = UUID.randomUUID().toString();
        if (register) {
            tokens.put(deviceId, token);
        } else {
            tokens.remove(deviceId);
        }
        return "{\"device_id\": \"" + deviceId + "\", \"pass_key\": \"" + passKey
                + "\", \"messaging_url\": \"" + base + "/messaging\", \"app_id\": \""
                + query.getOrDefault("app_id", "app") + "\", \"target_type\": \"devices\", \"token\": \""
                + (register ? token : "") + "\", \"token_expires\": "
                + (System.currentTimeMillis() / 1000 + 86400) + "}";
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path root = Paths.get(args.length > 1 ? args[1] : "stubs/site");
        StandInSite site = new StandInSite(root, port).start();
        System.out.println("Stand-in site at " + site.baseUrl());
    }
}
