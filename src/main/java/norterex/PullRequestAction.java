/*
 * GitHub variant of the pull request action. Handlers come from ApiClientFactory. Loading reads
 * the remote repository's info and lists the pull requests of its parent when the repository is a
 * fork. Starting a merge opens the create-pull-request dialog, whose confirmation runs
 * MergeCompletionTask. The overrides taking generic hosted types cast to the GitHub types and
 * delegate to the typed overloads.
 */
package norterex;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PullRequestAction extends AbstractPullRequestAction {
    /**
     * Kept here because MergeCompletionTask reads it to build its API client.
     */
    final ConnectionSettings settings;

    public PullRequestAction(@NotNull RepoInfo repoInfo, @NotNull ConnectionSettings remoteRepo, @NotNull RepoEnvironment context) {
        super(GitHubTerms.terms, repoInfo, remoteRepo, context);
        this.settings = remoteRepo;
    }

    @Override
    @Nullable
    protected PullRequestHandler createPullRequestHandler(@NotNull ApiSession repository, @NotNull ConnectionSettings remoteRepo) {
        return ApiClientFactory.createHandler(repository, this.settings);
    }

    protected Set loadPullRequestEntries(@NotNull ConnectionSettings remoteRepo, @NotNull ApiSession repository,
                                         @NotNull GithubRepository repoInfo, @NotNull UiContext ui) throws GitException2 {
        GitHubApi api = (GitHubApi)ApiClientFactory.createApi(true, remoteRepo, repository, repoInfo, ui).first;
        RemoteInfo remoteInfo = api.getRemoteInfo();
        // Null when the remote repository has no parent.
        GithubRepository parent = remoteInfo.getParent();
        // a fork lists the pull requests of its parent repository
        if (parent != null && !Objects.equals(repoInfo, parent)) {
            RemoteInfo parentInfo = api.forRepository(parent).getRemoteInfo();
            // The entry uses the parent's branches but keeps the fork's own remote info, so a fork
            // of X lists X's branches.
            return Collections.singleton(new TreeEntry(parent, parentInfo.getBranches(), remoteInfo));
        } else {
            return Collections.singleton(new TreeEntry(repoInfo, remoteInfo.getBranches(), remoteInfo));
        }
    }

    protected void runPullRequestMerge(@NotNull Set pullRequestSet, @NotNull BranchName mergeRef, @NotNull GithubRepository repoInfo,
                                       @NotNull RemoteInfo remote, @Nullable String message, @NotNull UiContext ui, RepositoryTaskRunner runner) {
        // The dialog is given the remote's branches together with the suggested message and the
        // preferences.
        CreatePullRequestDialog pullRequestSet2 = new CreatePullRequestDialog(pullRequestSet, mergeRef, remote.getBranches(), repoInfo, message, this.settings.getPreferences(), ui);
        pullRequestSet2.open(new MergeCompletionTask(this, pullRequestSet2, runner, mergeRef));
    }

    @Override
    protected void runPullRequestMerge(@NotNull Set pullRequestSet, @NotNull BranchName mergeRef, @NotNull HostedRepository repository,
                                       @NotNull HostedRepositoryInfo info, @Nullable String message, @NotNull UiContext ui, RepositoryTaskRunner runner) {
        // Casts to the GitHub types, so other hosted repository types fail with
        // ClassCastException.
        runPullRequestMerge(pullRequestSet, mergeRef, (GithubRepository) repository, (RemoteInfo) info, message, ui, runner);
    }

    @Override
    protected Set loadPullRequestEntries(@NotNull ConnectionSettings remoteRepo, @NotNull ApiSession repository,
                                         @NotNull HostedRepository hostedRepository, @NotNull UiContext ui) throws GitException2 {
        // Casts to GithubRepository before delegating, so other hosted types fail with
        // ClassCastException.
        return loadPullRequestEntries(remoteRepo, repository, (GithubRepository) hostedRepository, ui);
    }
}
