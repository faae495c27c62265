package norterex;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How an HTTPS connection to a host is secured: the certificates trusted, the host name check and the client certificate.
 */
public interface SslSettings {
    /** @return the trust manager to use, or null for the JDK's default */
    @Nullable
    TrustManager createTrustManager(@NotNull String host, @NotNull BoolFlag allowSelfSigned);

    /** @return the host name verifier to use, or null for the JDK's default */
    @Nullable
    HostnameVerifier getHostnameVerifier(@NotNull String host);

    /** @return the client certificate's key manager, or null for none */
    @Nullable
    KeyManager getKeyManager(@NotNull String host, @NotNull BoolFlag keyRequested);

    /** @return whether the host is trusted although its certificate does not name it */
    boolean isTrustedHost(@NotNull String host, @Nullable String fingerprint);
}
