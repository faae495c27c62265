package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A GitHub (Enterprise) account: web and API address, OAuth application, client certificate and trust.
 */
public final class Credentials {
    private final UrlBuilder baseUrl;
    private final UrlBuilder url;
    private final String clientId;
    private final String clientSecret;
    private final String token;
    private final boolean trustedCertificates;
    private final Path keyPath;
    private final String keyPassword;
    private final RepositoryContext repositoryContext;

    /**
     * @param token the SHA fingerprint the server's certificate is pinned to, or null
     * @param trustedCertificates whether certificates that the JDK trusts are accepted
     */
    public Credentials(@NotNull UrlBuilder baseUrl, @NotNull UrlBuilder url, @NotNull String clientId, @NotNull String clientSecret, @Nullable String token, boolean trustedCertificates, @Nullable Path keyPath, @Nullable String keyPassword, @NotNull RepositoryContext repositoryContext) {
        this.baseUrl = baseUrl;
        this.url = url;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.token = token;
        this.trustedCertificates = trustedCertificates;
        this.keyPath = keyPath;
        this.keyPassword = keyPassword;
        this.repositoryContext = repositoryContext;
    }

    /** @return the web address, e.g. https://github.com */
    @NotNull
    public UrlBuilder getBaseUrl() {
        return this.baseUrl;
    }

    /** @return the API address, e.g. https://api.github.com or https://host/api/v3 */
    @NotNull
    public UrlBuilder getUrl() {
        return this.url;
    }

    @NotNull
    public String getClientId() {
        return this.clientId;
    }

    @NotNull
    public String getClientSecret() {
        return this.clientSecret;
    }

    @Nullable
    public String getToken() {
        return this.token;
    }

    public boolean getTrustedCertificates() {
        return this.trustedCertificates;
    }

    @Nullable
    public Path getKeyPath() {
        return this.keyPath;
    }

    @Nullable
    public String getKeyPassword() {
        return this.keyPassword;
    }

    @NotNull
    public RepositoryContext getRepositoryContext() {
        return this.repositoryContext;
    }
}
