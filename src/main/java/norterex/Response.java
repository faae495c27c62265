/*
 * Read-only view of an error answer's status code and headers, which RestClient passes to
 * onRequestError.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The status and headers of an error answer.
 */
public final class Response {
    private final int statusCode;
    private final Map headers;

    Response(int statusCode, @NotNull Map headers) {
        this.statusCode = statusCode;
        this.headers = headers;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    @Nullable
    public String getHeader(@NotNull String name) {
        // Lookups are case-insensitive when the map is the one RestClient builds, and a missing
        // header gives null.
        return (String) this.headers.get(name);
    }
}
