package parse;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Parse server the app reports its diagnostic events to (Log, HttpRequest, Login,
 * Logout objects), which can't be had here. It takes the objects the Parse SDK saves, on this
 * machine only, and keeps them in memory as the JSON bodies they came in:
 * POST [mount]/classes/NAME stores one object and answers as a Parse server does (201, objectId and
 * createdAt); POST [mount]/batch does the same for each of its "requests"; GET [mount]/classes/NAME
 * answers {"results": [...]} with the objects kept, each with its objectId and createdAt added, so
 * that a run can read what was reported. Each saved object is also printed on stdout. The app
 * reaches it through its ParseServerUrl meta-data, e.g. http://127.0.0.1:8081/parse/.
 *
 * Run: java stubs/parse/ParseStandIn.java [port] [mount path, default /parse]
 */
public final class ParseStandIn implements HttpHandler {
    private static final Pattern CLASS_PATH = Pattern.compile("/classes/(\\w+)/?$");
    /** The "body" object of each request of a batch (the SDK writes flat JSON objects). */
    private static final Pattern BATCH_REQUEST =
            Pattern.compile("\"method\"\\s*:\\s*\"POST\"\\s*,\\s*\"path\"\\s*:\\s*\"[^\"]*/classes/(\\w+)\"\\s*,\\s*\"body\"\\s*:\\s*(\\{[^{}]*})");
    private final HttpServer server;
    private final String mount;
    /** Class name to the objects kept, each a JSON object with objectId and createdAt. */
    private final Map<String, List<String>> objects = new ConcurrentHashMap<>();

    public ParseStandIn(int port, String mount) throws IOException {
        this.mount = mount;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public void start() {
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        String mount = args.length > 1 ? args[1] : "/parse";
        new ParseStandIn(port, mount).start();
        System.out.println("Parse stand-in on http://127.0.0.1:" + port + mount + "/");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!path.startsWith(mount + "/")) {
            send(exchange, 404, "{\"code\":119,\"error\":\"unknown path\"}");
            return;
        }
        path = path.substring(mount.length());
        Matcher matcher = CLASS_PATH.matcher(path);
        if ("POST".equals(exchange.getRequestMethod()) && matcher.matches()) {
            send(exchange, 201, save(matcher.group(1), body));
        } else if ("POST".equals(exchange.getRequestMethod()) && path.equals("/batch")) {
            List<String> results = new ArrayList<>();
            Matcher request = BATCH_REQUEST.matcher(body);
            while (request.find()) {
                results.add("{\"success\":" + save(request.group(1), request.group(2)) + "}");
            }
            send(exchange, 200, "[" + String.join(",", results) + "]");
        } else if ("GET".equals(exchange.getRequestMethod()) && matcher.matches()) {
            List<String> kept = objects.getOrDefault(matcher.group(1), List.of());
            synchronized (kept) {
                send(exchange, 200, "{\"results\":[" + String.join(",", kept) + "]}");
            }
        } else {
            send(exchange, 404, "{\"code\":119,\"error\":\"not served by the stand-in\"}");
        }
    }

    /** Keeps one object of className and returns the answer for it: its objectId and createdAt. */
    private String save(String className, String json) {
        String objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        String createdAt = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC).format(Instant.now());
        String answer = "{\"objectId\":\"" + objectId + "\",\"createdAt\":\"" + createdAt + "\"}";
        String object = json.trim();
        String kept = answer.substring(0, answer.length() - 1) + (object.equals("{}") ? "}" : "," + object.substring(1));
        List<String> list = objects.computeIfAbsent(className, k -> new ArrayList<>());
        synchronized (list) {
            list.add(kept);
        }
        System.out.println(className + " " + kept);
        return answer;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
