package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's web site and its JSON API, which can't be had here. It serves, on this
 * machine only, the site's API answers from data/ (hello, siteconfig, menus, sites, locatesite:
 * "{base}" becomes the address it is reached at) and its pages from pages/, and records the
 * paths asked for so that a run can tell what the app loaded.
 *
 * Run: java stubs/site/StandInSite.java [port] [folder of data/ and pages/]
 */
public final class StandInSite implements HttpHandler {
    private static final Pattern TITLE = Pattern.compile("<title>([^<]*)</title>");
    private final HttpServer server;
    private final Path root;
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
        String body = Files.readString(file).replace("{base}", base);
        Matcher title = TITLE.matcher(body);
        if (title.find()) {
            exchange.getResponseHeaders().add("X-Tordelor-Page-Title", title.group(1));
        }
        send(exchange, 200, type, body);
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
