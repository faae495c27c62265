package norterex;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

import org.jetbrains.annotations.NotNull;

/**
 * The proxy through which the program's own HTTP requests go.
 */
public final class HttpConfig {
    private final Proxy proxy;

    public HttpConfig(@NotNull Proxy proxy) {
        this.proxy = proxy;
    }

    @NotNull
    public Proxy getProxy() {
        return this.proxy;
    }

    @NotNull
    public URLConnection openConnection(@NotNull URL url) throws IOException {
        return url.openConnection(this.proxy);
    }
}
