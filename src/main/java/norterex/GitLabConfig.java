/*
 * Holds the settings for one GitLab server as an immutable value: the API address, an optional
 * server name, whether JDK-trusted certificates are accepted, an optional client certificate with
 * its password, and the repository context. The constructor stores each argument unchanged and the
 * getters return them, so nullability follows the annotations: server name, certificate path and
 * password may be null.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A GitLab account's server: API address, trust and client certificate.
 */
public final class GitLabConfig {
    private final UrlBuilder apiUrl;
    private final String serverName;
    private final boolean trustSettings;
    /**
     * Path and password are stored independently, so a password may be present with a null path or
     * the reverse.
     */
    private final Path clientCertificatePath;
    private final String clientCertificatePassword;
    private final RepositoryContext repositoryContext;

    /**
     * @param trustSettings whether certificates that the JDK trusts are accepted
     */
    public GitLabConfig(@NotNull UrlBuilder apiUrl, @Nullable String serverName, boolean trustSettings, @Nullable Path clientCertificatePath, @Nullable String clientCertificatePassword, @NotNull RepositoryContext repositoryContext) {
        // Nothing in this constructor checks or copies the arguments; each getter returns exactly
        // what was passed here.
        this.apiUrl = apiUrl;
        this.serverName = serverName;
        this.trustSettings = trustSettings;
        this.clientCertificatePath = clientCertificatePath;
        this.clientCertificatePassword = clientCertificatePassword;
        this.repositoryContext = repositoryContext;
    }

    /** @return the API address, e.g. https://gitlab.com/api/v4 */
    @NotNull
    public UrlBuilder getApiUrl() {
        return this.apiUrl;
    }

    @Nullable
    public String getServerName() {
        return this.serverName;
    }

    public boolean getTrustSettings() {
        return this.trustSettings;
    }

    @Nullable
    public Path getClientCertificatePath() {
        return this.clientCertificatePath;
    }

    @Nullable
    public String getClientCertificatePassword() {
        return this.clientCertificatePassword;
    }

    @NotNull
    public RepositoryContext getRepositoryContext() {
        return this.repositoryContext;
    }
}
