package norterex;

import java.net.URLConnection;

import org.jetbrains.annotations.NotNull;

/**
 * Logs the program's outgoing HTTP requests (without their query, which may carry credentials).
 */
public final class RequestLogger {
    private static final Logger log = LoggerFactory.getLogger("norterex.http");

    public void log(@NotNull URLConnection connection) {
        if (log.isDebugEnabled()) {
            String url = connection.getURL().toString();
            int query = url.indexOf('?');
            log.debug("request " + (query >= 0 ? url.substring(0, query) : url));
        }
    }
}
