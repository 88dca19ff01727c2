// Stand-in for the ad server (api.adhost.example) and the stats server (api.stats.example):
// one small HTTPS server on 127.0.0.1, reached through a tunnelling proxy that the JVM's
// https.proxyHost/https.proxyPort point at. Its certificate, for both hosts, is server.p12 beside
// this file (password "adserver"), which the JVM's HTTPS connections are set to trust, as a device
// trusts the real servers' certificates.
// /api/cps on the ad host answers the ad config in config.txt beside this file, /api/cps/<file>
// serves the ad images in files/ (404 otherwise); the stats host records each report.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class AdServer {
    /** Every request to the stats host, as path and query, in arrival order. */
    public static final List<String> reports = new CopyOnWriteArrayList<>();
    /** Answers 500 to the config request while set. */
    public static volatile boolean failing = false;

    private static HttpsServer server;
    private static ServerSocket proxy;

    /** Starts the server and its proxy once and points the JVM's HTTPS proxy at it. */
    public static synchronized void start(File dir) throws IOException {
        if (server == null) {
            SSLContext tls = tls(new File(dir, "server.p12"));
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            server.createContext("/", exchange -> answer(exchange, dir));
            server.start();
            proxy = new ServerSocket(0, 50, server.getAddress().getAddress());
            Thread accepting = new Thread(AdServer::acceptTunnels, "AdServer proxy");
            accepting.setDaemon(true);
            accepting.start();
        }
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
    }

    /** The server's key and certificate, also the one certificate its clients trust. */
    private static SSLContext tls(File keys) throws IOException {
        char[] password = "adserver".toCharArray();
        try (InputStream in = new FileInputStream(keys)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, password);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(store, password);
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(store);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            return tls;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Each CONNECT, whatever host it names, is answered with a tunnel to the HTTPS server. */
    private static void acceptTunnels() {
        while (true) {
            try {
                Socket client = proxy.accept();
                InputStream in = client.getInputStream();
                // The request ends with an empty line; its host and port are not needed.
                for (int c, run = 0; run < 4 && (c = in.read()) >= 0; ) {
                    run = (c == '\r' || c == '\n') ? run + 1 : 0;
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
                Socket target = new Socket(server.getAddress().getAddress(), server.getAddress().getPort());
                pipe(in, target.getOutputStream(), target);
                pipe(target.getInputStream(), client.getOutputStream(), client);
            } catch (IOException e) {
                // A dropped client ends only its own tunnel.
            }
        }
    }

    /** Copies from one end of a tunnel to the other until either closes, then closes the other. */
    private static void pipe(InputStream from, OutputStream to, Socket toSocket) {
        Thread copy = new Thread(() -> {
            try {
                from.transferTo(to);
            } catch (IOException e) {
                // The other end is gone.
            }
            try {
                toSocket.close();
            } catch (IOException e) {
                // Already closed.
            }
        }, "AdServer tunnel");
        copy.setDaemon(true);
        copy.start();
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
