/*
 * Session configuration that supplies TLS material for API requests. It provides a
 * CustomTrustManager built from the configured trust settings and the certificate store, plus the
 * client-certificate key manager when one exists. Interactive username and token prompts are
 * refused by throwing CommitNetException. Direct certificate and host trust checks always answer
 * false, and no hostname verifier is supplied.
 */
package norterex;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GitLabSessionContext implements Configuration {
    final String serverUrl;
    final GitLabConfig credentials;
    final CertificateStore cache;
    final UiContext progress;
    final X509KeyManager keyManager;

    GitLabSessionContext(String serverUrl, GitLabConfig credentials, CertificateStore cache, UiContext progress, X509KeyManager keyManager) {
        this.serverUrl = serverUrl;
        this.credentials = credentials;
        this.cache = cache;
        this.progress = progress;
        this.keyManager = keyManager;
    }

    @Override
    @NotNull
    public String getUsername(@NotNull String error) {
        throw new CommitNetException();
    }

    @Override
    @NotNull
    public String getToken(@NotNull String error) {
        throw new CommitNetException();
    }

    @Override
    public TrustManager createTrustManager(@NotNull String hostName, @NotNull BoolFlag log) {
        return new CustomTrustManager(this.serverUrl, hostName, this.credentials.getTrustSettings(), this.cache, this.progress);
    }

    @Override
    @Nullable
    public HostnameVerifier getHostnameVerifier(@NotNull String error) {
        return null;
    }

    @Override
    @Nullable
    public KeyManager getKeyManager(@NotNull String logger, @NotNull BoolFlag error) {
        return this.keyManager;
    }

    @Override
    public boolean isTrustedCertificate(@NotNull String error, String message) {
        return false;
    }

    @Override
    public boolean isTrustedHost(@NotNull String error, String message) {
        return false;
    }
}
