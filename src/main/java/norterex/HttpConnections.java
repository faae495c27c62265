/*
 * Opens URL connections through an HttpConfig with timeouts set, caching turned off and,
 * optionally, an authenticator.
 */
package norterex;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.jetbrains.annotations.NotNull;

public final class HttpConnections {
    /**
     * Milliseconds: 30 s to connect and 60 s between reads on the default path.
     */
    private static final int CONNECT_TIMEOUT = 30000;
    private static final int READ_TIMEOUT = 60000;

    private HttpConnections() {
    }

    @NotNull
    public static URLConnection open(@NotNull URL url, @NotNull HttpConfig httpConfig, @NotNull RequestLogger requestLogger) throws IOException {
        // The default path sets no authenticator and logs each connection it opens; the other
        // overload leaves logging to its caller.
        URLConnection connection = open(url, new HttpTimeouts(CONNECT_TIMEOUT, READ_TIMEOUT), httpConfig, null);
        requestLogger.log(connection);
        return connection;
    }

    @NotNull
    public static URLConnection open(@NotNull URL url, @NotNull HttpTimeouts timeouts, @NotNull HttpConfig httpConfig, HttpAuthenticator authenticator) throws IOException {
        URLConnection connection = httpConfig.openConnection(url);
        connection.setConnectTimeout(timeouts.connectTimeout);
        connection.setReadTimeout(timeouts.readTimeout);
        connection.setUseCaches(false);
        // An authenticator can only be set on HTTP connections; any other connection opens without
        // one.
        if (authenticator != null && connection instanceof HttpURLConnection) {
            ((HttpURLConnection) connection).setAuthenticator(authenticator);
        }
        return connection;
    }
}
