/*
 * Merge job that performs the merge on the GitHub server through its API, using the message given
 * at construction. mergeInto forwards to performMerge, which builds an API client for the
 * repository of the pull request's target branch and asks it to merge the pull request.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ServerMergeCommand extends AbstractMergeJob<PullRequestEntry> {
    private final String mergeMessage;

    public ServerMergeCommand(PullRequestEntry pullRequest, @NotNull ApiSession repository, @Nullable String mergeMessage, @NotNull RepoInfo repoInfo, @NotNull ConnectionSettings remoteRepo, @NotNull RepoContext2 context, @NotNull UiContext ui) {
        super(pullRequest, repository, repoInfo, remoteRepo, context, GitHubTerms.terms, ui);
        // May be null; it is passed unchanged to mergePullRequest.
        this.mergeMessage = mergeMessage;
    }

    protected void performMerge(@NotNull PullRequestEntry pullRequest, @NotNull ConnectionSettings remoteRepo, @NotNull ApiSession repository, RepoContext4 repoContext, CancelFlag progress, @NotNull UiContext ui) throws GitException2 {
        PullRequest request = (PullRequest)pullRequest.getPullRequest();
        // The client targets the repository of the target branch, so the merge is requested where
        // the pull request lives.
        GitHubApi api = (GitHubApi)ApiClientFactory.createApi(true, remoteRepo, repository, (GithubRepository)((PullRequest)pullRequest.getPullRequest()).getTargetBranch().getRepository(), ui).first;
        api.mergePullRequest(request, this.mergeMessage);
    }

    @Override
    protected void mergeInto(@NotNull PullRequestEntry entry, @NotNull ConnectionSettings remoteRepo, @NotNull ApiSession repository, RepoContext4 repoContext, CancelFlag progress, @NotNull UiContext ui) throws GitException2 {
        performMerge((PullRequestEntry) entry, remoteRepo, repository, repoContext, progress, ui);
    }
}
