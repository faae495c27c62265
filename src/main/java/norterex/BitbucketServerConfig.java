/*
 * Holds a server's URI, its optional client certificate path and password, and its repository
 * context, and only stores and returns these values.
 */
package norterex;

import java.net.URI;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Bitbucket Server (Stash) account's server: its address and client certificate.
 */
public final class BitbucketServerConfig {
    private final URI uri;
    private final Path clientCertificatePath;
    private final String clientCertificatePassword;
    private final RepositoryContext server;

    /**
     * The certificate path and password may each be null; the URI and server context may not.
     */
    public BitbucketServerConfig(@NotNull URI uri, @Nullable Path clientCertificatePath, @Nullable String clientCertificatePassword, @NotNull RepositoryContext server) {
        this.uri = uri;
        this.clientCertificatePath = clientCertificatePath;
        this.clientCertificatePassword = clientCertificatePassword;
        this.server = server;
    }

    @NotNull
    public URI getUri() {
        return this.uri;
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
    public RepositoryContext getServer() {
        return this.server;
    }
}
