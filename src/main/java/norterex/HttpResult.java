package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A parsed JSON answer and its headers (first value of each, names case-insensitive).
 */
public final class HttpResult {
    @Nullable
    public final Object body;
    @NotNull
    public final Map headers;

    HttpResult(@Nullable Object body, @NotNull Map headers) {
        this.body = body;
        this.headers = headers;
    }
}
