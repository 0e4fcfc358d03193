// Stand-in for the app's content API server (normally http://ads.example/art_work/api/): answers the
// other-apps grid, the app list, the key, each app's lessons and the images from files in a data folder.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Executors;

public class ContentServer {
    static final String JSON = "application/json; charset=utf-8";
    private static final String PREFIX = "/art_work/api/";
    private final HttpServer server;
    private volatile Path dataDir;

    /** dataDir holds content/ (JSON answers and images); port 0 = any free port. */
    public ContentServer(Path dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = start(port, PREFIX, this::handle);
    }

    public Path getDataDir() { return dataDir; }
    public void setDataDir(Path dataDir) { this.dataDir = dataDir; }
    public int port() { return server.getAddress().getPort(); }
    public String base() { return "http://127.0.0.1:" + port() + PREFIX; }

    private void handle(HttpExchange ex) throws IOException {
        String[] p = ex.getRequestURI().getPath().substring(PREFIX.length()).split("/", -1);
        String file = null;
        if (p.length == 1 && p[0].equals("Applications")) file = "applications.json";
        else if (p.length == 1 && p[0].equals("key")) file = "key.json";
        else if (p.length == 2 && p[0].equals("AdvertiseApplications") && p[1].matches("\\d+")) file = "advertise/" + p[1] + ".json";
        else if (p.length == 2 && p[0].equals("apps") && p[1].matches("\\d+")) file = "apps/" + p[1] + ".json";
        else if (p.length == 2 && p[0].equals("images") && p[1].matches("[\\w-]+\\.png")) file = "images/" + p[1];
        Path f = file == null ? null : dataDir.resolve("content").resolve(file);
        if (f == null || !Files.isRegularFile(f)) {
            send(ex, 404, JSON, "{\"status\":\"0\",\"message\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
        } else if (file.endsWith(".png")) {
            send(ex, 200, "image/png", Files.readAllBytes(f));
        } else {
            send(ex, 200, JSON, Files.readString(f).replace("{base}", base()).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Starts an HttpServer on 127.0.0.1 with daemon threads (a small pool); errors answer 500. */
    static HttpServer start(int port, String prefix, HttpHandler h) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.createContext(prefix, ex -> {
            try {
                h.handle(ex);
            } catch (Exception e) {
                try { send(ex, 500, JSON, "{\"status\":\"0\",\"message\":\"server error\"}".getBytes(StandardCharsets.UTF_8)); }
                catch (Exception ignored) { }
            } finally {
                ex.close();
            }
        });
        s.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-http");
            t.setDaemon(true);
            return t;
        }));
        Thread starter = new Thread(s::start); // the dispatcher thread inherits daemon status, so a JVM can exit
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return s;
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }
}
