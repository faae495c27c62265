package norterex;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The proxy through which the program's own HTTP requests go (none given: as the JDK's proxy selector says).
 */
public final class HttpConfig {
    private final Proxy proxy;

    public HttpConfig(@Nullable Proxy proxy) {
        this.proxy = proxy;
    }

    @NotNull
    public URLConnection openConnection(@NotNull URL url) throws IOException {
        return this.proxy != null ? url.openConnection(this.proxy) : url.openConnection();
    }
}
