/*
 * Supplies connection code with Basic credentials, an optional client key manager and a trust
 * manager built from the optional pinned fingerprint and the certificate store. The same username
 * and password are returned for every host. A host counts as trusted only through the pinned
 * fingerprint, and a certificate only through the store's accepted entries for that host.
 */
package norterex;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Bitbucket Server access: Basic authentication, the optionally pinned server certificate and the client certificate.
 */
final class BitbucketConfiguration implements Configuration {
    private final String username;
    private final String password;
    private final String fingerprint;
    private final CertificateStore certificateStore;
    private final UiContext ui;
    private final X509KeyManager keyManager;

    BitbucketConfiguration(@NotNull String username, @NotNull String password, @Nullable String fingerprint, @NotNull CertificateStore certificateStore, @NotNull UiContext ui, @Nullable X509KeyManager keyManager) {
        this.username = username;
        this.password = password;
        this.fingerprint = fingerprint;
        this.certificateStore = certificateStore;
        this.ui = ui;
        this.keyManager = keyManager;
    }

    @Override
    @NotNull
    public String getUsername(@NotNull String host) {
        return this.username;
    }

    @Override
    @NotNull
    public String getToken(@NotNull String host) {
        return this.password;
    }

    @Override
    public TrustManager createTrustManager(@NotNull String host, @NotNull BoolFlag allowSelfSigned) {
        // Builds a new trust manager on each call from the pinned fingerprint, the host, the
        // certificate store and the UI context, passing true for its flag; the allowSelfSigned
        // argument is not read.
        return new CustomTrustManager(this.fingerprint, host, true, this.certificateStore, this.ui);
    }

    @Override
    @Nullable
    public HostnameVerifier getHostnameVerifier(@NotNull String host) {
        // Returning null gives no hostname verifier of this configuration's own.
        return null;
    }

    @Override
    @Nullable
    public KeyManager getKeyManager(@NotNull String host, @NotNull BoolFlag keyRequested) {
        return this.keyManager;
    }

    @Override
    public boolean isTrustedHost(@NotNull String host, @Nullable String fingerprint) {
        // True only when a fingerprint was pinned and equals the given one without regard to case;
        // with nothing pinned no host is trusted here.
        return this.fingerprint != null && this.fingerprint.equalsIgnoreCase(fingerprint);
    }

    @Override
    public boolean isTrustedCertificate(@NotNull String host, @Nullable String fingerprint) {
        // A null fingerprint is never accepted; otherwise the store decides for that host.
        return fingerprint != null && this.certificateStore.isAccepted(host, fingerprint);
    }
}
