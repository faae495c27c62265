// Stands in for a Git LFS server: the batch API (basic transfers up and down) and the file locking API, keeping the
// objects and locks it was given in memory. Point git at it with `git config lfs.url <getUrl()>`.
package norterex;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public final class LfsStandIn implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> locks = new ConcurrentHashMap<>(); // by id
    private final AtomicInteger lockIds = new AtomicInteger();

    public LfsStandIn() throws IOException {
        this(0);
    }

    public LfsStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                handle(exchange);
            }
        });
        server.start();
    }

    // started by hand: the port (default 8090); a repository points at it with "git config lfs.url <the printed URL>"
    public static void main(String[] args) throws IOException {
        System.out.println(new LfsStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8090).getUrl());
    }

    /** The LFS endpoint ({@code lfs.url}). */
    @NotNull
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/info/lfs";
    }

    /** The objects uploaded, by oid. */
    @NotNull
    public Map<String, byte[]> getObjects() {
        return objects;
    }

    /** The paths locked. */
    @NotNull
    public java.util.Set<Object> getLockedPaths() {
        final java.util.Set<Object> paths = new java.util.HashSet<>();
        locks.values().forEach(lock -> paths.add(lock.get("path")));
        return paths;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    @SuppressWarnings("unchecked")
    private void handle(HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath().replaceFirst("^/info/lfs", "");
        final String method = exchange.getRequestMethod();
        if (path.startsWith("/objects/") && !path.equals("/objects/batch")) {
            final String oid = path.substring("/objects/".length());
            if (method.equals("PUT")) {
                objects.put(oid, exchange.getRequestBody().readAllBytes());
                send(exchange, 200, new byte[0]);
            } else {
                final byte[] data = objects.get(oid);
                send(exchange, data == null ? 404 : 200, data == null ? new byte[0] : data);
            }
            return;
        }
        final JSONObject request = method.equals("POST") ? parse(exchange) : new JSONObject();
        final JSONObject answer = new JSONObject();
        int status = 200;
        if (path.equals("/objects/batch")) {
            final boolean upload = "upload".equals(request.get("operation"));
            final JSONArray results = new JSONArray();
            for (Object o : (JSONArray) request.get("objects")) {
                final JSONObject object = (JSONObject) o;
                final JSONObject result = new JSONObject();
                final String oid = (String) object.get("oid");
                result.put("oid", oid);
                result.put("size", object.get("size"));
                if (!upload && !objects.containsKey(oid)) {
                    result.put("error", error(404, "Object does not exist"));
                } else if (!upload || !objects.containsKey(oid)) {
                    final JSONObject href = new JSONObject();
                    href.put("href", getUrl() + "/objects/" + oid);
                    final JSONObject actions = new JSONObject();
                    actions.put(upload ? "upload" : "download", href);
                    result.put("actions", actions);
                }
                results.add(result);
            }
            answer.put("transfer", "basic");
            answer.put("objects", results);
        } else if (path.equals("/locks") && method.equals("POST")) {
            final Object file = request.get("path");
            final JSONObject held = locks.values().stream().filter(lock -> lock.get("path").equals(file)).findFirst().orElse(null);
            if (held != null) {
                status = 409;
                answer.put("message", "already created lock");
                answer.put("lock", held);
            } else {
                final JSONObject lock = new JSONObject();
                lock.put("id", String.valueOf(lockIds.incrementAndGet()));
                lock.put("path", file);
                lock.put("locked_at", Instant.now().toString());
                final JSONObject owner = new JSONObject();
                // Every lock gets the fixed owner "Test", whatever user asked for it.
                owner.put("name", "Test");
                lock.put("owner", owner);
                locks.put((String) lock.get("id"), lock);
                status = 201;
                answer.put("lock", lock);
            }
        } else if (path.equals("/locks") || path.equals("/locks/verify")) {
            final String query = exchange.getRequestURI().getQuery();
            final JSONArray list = new JSONArray();
            // Only a query starting with "path=" filters the list; the other filters and paging
            // parameters of the Git LFS locks API are ignored here.
            locks.values().stream().filter(lock -> query == null || !query.startsWith("path=") || query.substring(5).equals(lock.get("path"))).forEach(list::add);
            answer.put(path.equals("/locks") ? "locks" : "ours", list);
            if (path.endsWith("verify")) {
                // Every lock is reported under "ours" and "theirs" stays empty, whereas the Git
                // LFS verify API splits locks by owner.
                answer.put("theirs", new JSONArray());
            }
        } else if (path.matches("/locks/[^/]+/unlock")) {
            // Any request method removes the lock, with no owner or force check, unlike the Git
            // LFS API, which takes POST and refuses another user's lock without force.
            final JSONObject lock = locks.remove(path.split("/")[2]);
            if (lock == null) {
                status = 404;
                answer.put("message", "lock not found");
            } else {
                answer.put("lock", lock);
            }
        } else {
            status = 404;
            answer.put("message", "not found");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.git-lfs+json");
        send(exchange, status, answer.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    @SuppressWarnings("unchecked")
    private static JSONObject error(int code, String message) {
        final JSONObject error = new JSONObject();
        error.put("code", code);
        error.put("message", message);
        return error;
    }

    private static JSONObject parse(HttpExchange exchange) throws IOException {
        try {
            return (JSONObject) new JSONParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        }
        catch (ParseException e) {
            throw new IOException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }
}
