package norterex;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the GitHub account for a session's repository and connects to the GitHub API with it.
 */
public final class ApiClientFactory {
    private ApiClientFactory() {
    }

    public static boolean hasConfiguration(@NotNull ApiSession session, @NotNull ConnectionSettings settings) {
        return getConfiguration(session, settings) != null;
    }

    /**
     * @return the first GitHub account on whose server a remote of the session's repository lives,
     * with those repositories, or null
     */
    @Nullable
    public static GitHubConfiguration getConfiguration(@NotNull ApiSession session, @NotNull ConnectionSettings settings) {
        List remoteUrls = readRemoteUrls(session);
        for (Object object : settings.getGitHubAccounts()) {
            GitHubConfiguration account = (GitHubConfiguration) object;
            String host = hostOf(account.getCredentials().getBaseUrl().toString());
            List repositories = new ArrayList();
            for (Object url : remoteUrls) {
                GithubRepository repository = parseRepository((String) url, host);
                if (repository != null && !repositories.contains(repository)) {
                    repositories.add(repository);
                }
            }
            if (!repositories.isEmpty()) {
                return account.withRepositories(repositories);
            }
        }
        return null;
    }

    // the account's repositories of the session's remotes, or null when no GitHub account serves them
    @Nullable
    public static PullRequestHandler createHandler(@NotNull ApiSession session, @NotNull ConnectionSettings settings) {
        GitHubConfiguration configuration = getConfiguration(session, settings);
        return configuration != null ? new PullRequestHandler(GitHubConfiguration.getRepositories(configuration)) : null;
    }

    /**
     * @param interactive whether the user may be asked for a two-factor security code
     * @return the API for the repository and the second authentication factor used (null: none)
     */
    @NotNull
    public static ConfirmActionPair createApi(boolean interactive, @NotNull ConnectionSettings settings, @NotNull ApiSession session, @NotNull GithubRepository repository, @NotNull UiContext ui) throws GitException2 {
        GitHubConfiguration configuration = getConfiguration(session, settings);
        if (configuration == null || !GitHubConfiguration.getRepositories(configuration).contains(repository)) {
            throw new GitException2("No GitHub account is configured for " + repository.getDisplayName() + ".", "You can configure your GitHub account in the Preferences.");
        }
        GitHubApiClient client = new GitHubApiClient(configuration.getCredentials(), configuration.getToken(), interactive ? new OtpProvider(ui) : OtpProvider2.NONE, settings.getHttpConfig(), settings.getRequestLogger(), settings.getCertificateStore(), ui);
        return new ConfirmActionPair(new GitHubApi(client, repository), null);
    }

    @NotNull
    static List readRemoteUrls(@NotNull ApiSession session) {
        List urls = new ArrayList();
        for (RefInfo remote : session.getWorkingTree().getRefInfos()) {
            urls.add(remote.getUrl());
        }
        return urls;
    }

    /**
     * Reads owner and name from a remote URL on the host: https://host/owner/name.git, git@host:owner/name.git
     * or ssh://git@host/owner/name.
     */
    @Nullable
    static GithubRepository parseRepository(@NotNull String url, @Nullable String host) {
        String path = remotePath(url, host);
        String[] segments = path != null ? path.split("/") : new String[0];
        if (segments.length < 2 || segments[segments.length - 2].isEmpty()) {
            return null;
        }
        return new GithubRepository(segments[segments.length - 2], segments[segments.length - 1]);
    }

    /**
     * @return the path of a remote URL on the host without ".git" ("group/name" of https://host/group/name.git,
     * git@host:group/name.git or ssh://git@host/group/name), or null if the URL is not on the host
     */
    @Nullable
    static String remotePath(@NotNull String url, @Nullable String host) {
        String urlHost;
        String path;
        if (url.contains("://")) {
            urlHost = hostOf(url);
            try {
                path = new URI(url).getPath();
            } catch (URISyntaxException e) {
                return null;
            }
        } else {
            int colon = url.indexOf(':');
            if (colon < 0) {
                return null;
            }
            urlHost = url.substring(url.indexOf('@') + 1, colon);
            path = url.substring(colon + 1);
        }
        if (host == null || path == null || !host.equalsIgnoreCase(urlHost)) {
            return null;
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        if (path.endsWith(".git")) {
            path = path.substring(0, path.length() - 4);
        }
        return path.isEmpty() ? null : path;
    }

    @Nullable
    static String hostOf(@NotNull String url) {
        try {
            return new URI(url).getHost();
        } catch (URISyntaxException e) {
            return null;
        }
    }
}
