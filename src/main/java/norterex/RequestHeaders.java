package norterex;

import java.net.HttpURLConnection;

import org.jetbrains.annotations.NotNull;

/**
 * The headers of a request that is about to be sent.
 */
public final class RequestHeaders {
    private final HttpURLConnection connection;

    RequestHeaders(@NotNull HttpURLConnection connection) {
        this.connection = connection;
    }

    public void setHeader(@NotNull String name, @NotNull String value) {
        this.connection.setRequestProperty(name, value);
    }
}
