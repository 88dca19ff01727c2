// Stand-in for the ad server (api.adhost.example) and the stats server (api.stats.example):
// one small HTTP server on 127.0.0.1, reached through the JVM's http.proxyHost/http.proxyPort.
// /api/cps on the ad host answers the ad config in config.txt beside this file, /api/cps/<file>
// serves the ad images in files/ (404 otherwise); the stats host records each report.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdServer {
    /** Every request to the stats host, as path and query, in arrival order. */
    public static final List<String> reports = new CopyOnWriteArrayList<>();
    /** Answers 500 to the config request while set. */
    public static volatile boolean failing = false;

    private static HttpServer server;

    /** Starts the server once and points the JVM's HTTP proxy at it. */
    public static synchronized void start(File dir) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> answer(exchange, dir));
            server.start();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    private static void answer(HttpExchange exchange, File dir) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String path = exchange.getRequestURI().getRawPath();
        byte[] body = null;
        if ("api.stats.example".equals(host)) {
            reports.add(path + "?" + exchange.getRequestURI().getRawQuery());
            body = "ok".getBytes("UTF-8");
        } else if ("api.adhost.example".equals(host) && path.equals("/api/cps") && !failing) {
            body = Files.readAllBytes(new File(dir, "config.txt").toPath());
        } else if ("api.adhost.example".equals(host) && path.startsWith("/api/cps/")) {
            File file = new File(dir, "files/" + new File(path).getName());
            body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        }
        exchange.sendResponseHeaders(body == null ? (failing ? 500 : 404) : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }
}
