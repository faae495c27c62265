// Stands in for the vendor's servers: error reports (bug.trace.url), native crash logs (crash.trace.url), usage statistics
// (usagestats.url), the update check (update.check.url), the licence server (license.url, always refuses) and the licence-server ping.
package norterex;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VendorStandIn {

    // one request as received: method, path with query, body
    public static final class Request {
        public final String method;
        public final String uri;
        public final byte[] body;

        Request(@NotNull String method, @NotNull String uri, @NotNull byte[] body) {
            this.method = method;
            this.uri = uri;
            this.body = body;
        }

        @NotNull
        public String text() {
            return new String(body, StandardCharsets.ISO_8859_1);
        }
    }

    private final HttpServer server;
    private final List<Request> requests = new ArrayList<>();
    private String release; // "version=...\nbuild=...\nurl=..." of the latest release, null: none newer than the asker's

    public VendorStandIn() throws IOException {
        this(0);
    }

    public VendorStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private static final String[][] SETTINGS = {{"bug.trace.url", "/api/bugstat/app"}, {"crash.trace.url", "/api/crashtrace/app"},
            {"usagestats.url", "/api/usagestats/app"}, {"update.check.url", "/api/updatecheck/app"}, {"license.url", "/api/license/app"}};

    // started by hand: the port (default 8089); prints the settings that point the program at it
    public static void main(String[] args) throws IOException {
        VendorStandIn standIn = new VendorStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        for (String[] setting : SETTINGS) {
            System.out.println("-D" + setting[0] + "=http://127.0.0.1:" + standIn.getPort() + setting[1]);
        }
    }

    // points the program's settings at this server (until stop)
    public void useFor() {
        for (String[] setting : SETTINGS) {
            System.setProperty(setting[0], "http://127.0.0.1:" + getPort() + setting[1]);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized void setRelease(@NotNull String version, int build, @NotNull String url) {
        release = "version=" + version + "\nbuild=" + build + "\nurl=" + url + "\n";
    }

    @NotNull
    public synchronized List<Request> getRequests(@NotNull String pathPrefix) {
        final List<Request> found = new ArrayList<>();
        for (Request request : requests) {
            if (request.uri.startsWith(pathPrefix)) {
                found.add(request);
            }
        }
        return found;
    }

    public void stop() {
        for (String[] setting : SETTINGS) {
            System.clearProperty(setting[0]);
        }
        server.stop(0);
    }

    private void handle(@NotNull HttpExchange exchange) throws IOException {
        final String uri = exchange.getRequestURI().toString();
        final Request request = new Request(exchange.getRequestMethod(), uri, exchange.getRequestBody().readAllBytes());
        int status = 200;
        String answer = "OK";
        synchronized (this) {
            requests.add(request);
            if (uri.startsWith("/api/license/")) {
                status = 404;
                answer = "No license file available.";
            }
            else if (uri.startsWith("/api/updatecheck/")) {
                answer = release != null ? release : "build=" + param(exchange.getRequestURI().getQuery(), "build") + "\n";
            }
            else if (uri.startsWith("/api/") && !"POST".equals(request.method)) {
                status = 405;
            }
        }
        final byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Nullable
    private static String param(@Nullable String query, @NotNull String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return null;
    }
}
