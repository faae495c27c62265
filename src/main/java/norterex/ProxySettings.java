/*
 * Reads and writes the proxy switch, host and port under the "proxy.*" keys of a SettingsStore and
 * turns them into an HttpConfig. With the switch off or an empty host, the HttpConfig gets a null
 * proxy; otherwise it gets an HTTP proxy at that host and port.
 */
package norterex;

import java.net.InetSocketAddress;
import java.net.Proxy;

import org.jetbrains.annotations.NotNull;

// the HTTP proxy the program's own requests go through (none: as the JDK's proxy selector says)
public final class ProxySettings {

    private final SettingsStore store;

    public ProxySettings(@NotNull SettingsStore store) {
        this.store = store;
    }

    public boolean isEnabled() {
        return store.getBoolean("proxy.enabled", false);
    }

    @NotNull
    public String getHost() {
        return StringUtils.nullToEmpty(store.getString("proxy.host", null));
    }

    public int getPort() {
        return store.getInt("proxy.port", 8080);
    }

    public void set(boolean enabled, @NotNull String host, int port) {
        store.setBoolean("proxy.enabled", enabled);
        store.setString("proxy.host", host);
        store.setInt("proxy.port", port);
    }

    @NotNull
    public HttpConfig createHttpConfig() {
        if (!isEnabled() || getHost().isEmpty()) {
            return new HttpConfig(null);
        }
        // createUnresolved leaves the host name lookup to the connection instead of doing it here.
        return new HttpConfig(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(getHost(), getPort())));
    }
}
