package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A GitHub account (server, OAuth token) together with the repositories of a session that live on its server.
 */
public final class GitHubConfiguration {
    private final Credentials credentials;
    private final String token;
    private final List repositories;

    public GitHubConfiguration(@NotNull Credentials credentials, @NotNull String token, @NotNull List repositories) {
        this.credentials = credentials;
        this.token = token;
        this.repositories = Collections.unmodifiableList(repositories);
    }

    @NotNull
    public static List getRepositories(@NotNull GitHubConfiguration configuration) {
        return configuration.repositories;
    }

    @NotNull
    public Credentials getCredentials() {
        return this.credentials;
    }

    /** @return the OAuth token the API requests authenticate with */
    @NotNull
    public String getToken() {
        return this.token;
    }

    @NotNull
    public GitHubConfiguration withRepositories(@NotNull List repositories) {
        return new GitHubConfiguration(this.credentials, this.token, repositories);
    }
}
