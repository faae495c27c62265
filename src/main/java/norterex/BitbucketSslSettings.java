/*
 * Supplies the SSL settings that BitbucketClient and its REST clients use: a custom trust manager
 * built from a fixed fingerprint, the certificate store and the UI context, plus the platform's
 * default hostname check.
 */
package norterex;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BitbucketSslSettings implements SslSettings {
    final CertificateStore keyStore;
    final UiContext proxy;

    BitbucketSslSettings(CertificateStore keyStore, UiContext proxy) {
        this.keyStore = keyStore;
        this.proxy = proxy;
    }

    @Override
    public TrustManager createTrustManager(@NotNull String hostname, @NotNull BoolFlag ignoreErrors) {
        // A new trust manager is built on each call, and the ignoreErrors flag is not used.
        return new CustomTrustManager("46:DE:34:E7:9B:18:CD:7F:AE:FD:8B:E3:BC:F4:1A:5E:38:D7:AC:24", hostname, true, this.keyStore, this.proxy);
    }

    @Override
    public HostnameVerifier getHostnameVerifier(@NotNull String hostname) {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }

    @Nullable
    @Override
    public KeyManager getKeyManager(@NotNull String keyName, @NotNull BoolFlag proxy) {
        // No key manager is supplied for any key name.
        return null;
    }

    @Override
    public boolean isTrustedHost(@NotNull String hostname, @Nullable String fingerprint) {
        // Answers false for every host and fingerprint.
        return false;
    }
}
