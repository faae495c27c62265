/*
 * Keeps channels keyed by process id and serves the two credential IPC commands, which are
 * registered with the server in the constructor. A credential request goes to the channel whose id
 * is the first argument. An invalidation is broadcast to every registered channel.
 */
package norterex;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * The HTTP channels of the running processes by id ({@code norterex_intern_httpId}); answers their IPC requests
 * "get-http-credentials" [id, mayPrompt, url, ...] and "invalidate-http-credentials" [url].
 */
public final class HttpChannelRegistry {
    private static final Logger log = LoggerFactory.getLogger("norterex.transport.http");

    /**
     * A concurrent map, because IPC handlers read it while channels are registered and
     * unregistered.
     */
    private final Map<Long, HttpChannel> channels = new ConcurrentHashMap<>();

    public HttpChannelRegistry(@NotNull IpcServer server) {
        server.register("get-http-credentials", this::getCredentials);
        server.register("invalidate-http-credentials", this::invalidate);
    }

    public void register(long id, @NotNull HttpChannel channel) {
        channels.put(id, channel);
    }

    public void unregister(@NotNull HttpChannel channel) {
        // Removes by value, so the caller does not need to keep the id.
        channels.values().remove(channel);
    }

    @NotNull
    private List<String> getCredentials(@NotNull List<String> args) {
        HttpChannel channel;
        try {
            // An empty argument list or a non-numeric id throws here and is then handled like an
            // unknown channel.
            channel = channels.get(Long.parseLong(args.get(0)));
        } catch (RuntimeException ex) {
            channel = null;
        }
        // Fewer than three arguments means there is no URL at index 2; the reply is then
        // "cancelled" rather than an error.
        if (channel == null || args.size() < 3) {
            log.warn("Credentials requested for an unknown channel: " + args);
            return List.of("cancelled");
        }
        // The flag at index 1 is read with Boolean.parseBoolean, so anything other than "true" (in
        // any case) turns prompting off.
        return channel.requestCredentials(args.get(2), Boolean.parseBoolean(args.get(1)));
    }

    @NotNull
    private List<String> invalidate(@NotNull List<String> args) {
        // Without a URL nothing is invalidated, yet the reply is still "ok".
        if (!args.isEmpty()) {
            for (HttpChannel channel : channels.values()) {
                channel.invalidate(args.get(0));
            }
        }
        return List.of("ok");
    }
}
