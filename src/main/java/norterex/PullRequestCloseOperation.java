/*
 * Closes the held pull request with a comment, through a GitHubApi built from the connection
 * settings, session and repository. A GitException2 from close propagates to the caller.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/** Closes a GitHub pull request that was integrated by other means, leaving a comment that says so. */
final class PullRequestCloseOperation {
    private final PullRequestEntry request;
    private final String comment;
    private final ConnectionSettings settings;

    PullRequestCloseOperation(@NotNull PullRequestEntry request, @NotNull String comment, @NotNull ConnectionSettings settings) {
        this.request = request;
        this.comment = comment;
        this.settings = settings;
    }

    void close(@NotNull ApiSession session, @NotNull GithubRepository repository, @NotNull UiContext ui) throws GitException2 {
        // createApi returns a pair, and only its first element, cast to GitHubApi, is used here.
        GitHubApi api = (GitHubApi) ApiClientFactory.createApi(true, settings, session, repository, ui).first;
        api.closePullRequest(request.getPullRequest(), comment);
    }

    @Override
    public String toString() {
        return String.valueOf(request);
    }
}
