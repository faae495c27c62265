package norterex;

import java.net.PasswordAuthentication;

import org.jetbrains.annotations.Nullable;

/**
 * The credentials for the HTTP proxy, as far as the user has given them.
 */
public final class HttpContext {
    private PasswordAuthentication proxyCredentials;

    @Nullable
    public synchronized PasswordAuthentication getProxyCredentials() {
        return this.proxyCredentials;
    }

    public synchronized void setProxyCredentials(@Nullable PasswordAuthentication proxyCredentials) {
        this.proxyCredentials = proxyCredentials;
    }
}
