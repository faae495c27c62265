package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Merges a GitHub pull request ({@link PullRequest}) or a GitLab merge request ({@link GitLabContext}) locally: fetches
 * its head from the repository's remote (refs/pull/N/head, refs/merge-requests/N/head) and merges it into the current
 * branch with a merge commit, which is then pushed as usual.
 */
final class LocalMergeTask extends SingleRepoOperation {
    private final Object request;
    private final RepositoryFormat terms;

    LocalMergeTask(@NotNull Object request, @NotNull RepoKey repo, @NotNull RepositoryFormat terms) {
        super(repo);
        Check.isTrue(request instanceof PullRequest || request instanceof GitLabContext);
        this.request = request;
        this.terms = terms;
    }

    @Override
    @Nullable
    protected EdtTask executeOnRepository(@NotNull RefKeyPath path, @NotNull RepoContext4 environment, @NotNull GitCommand2 task,
                                          @NotNull CommandListener2 listener, @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
        long number = request instanceof PullRequest ? ((PullRequest) request).getNumber() : ((GitLabContext) request).getIid();
        String headRef = (request instanceof PullRequest ? "refs/pull/" : "refs/merge-requests/") + number + "/head"; //NON-NLS
        String source = request instanceof PullRequest ? ((PullRequest) request).getHead().getName() : ((GitLabContext) request).getSource().getName();
        RefInfo remote = RepoRefs.load(environment.getRepoConfig()).getCurrentRefInfo();
        if (remote == null) {
            throw new GitException2("Can't merge the " + terms.getRequestName() + " locally.", "The repository has no remote to fetch it from.");
        }
        environment.getFetcher().fetch(remote, Collections.singletonList(headRef), false, false, false, 0, task.getMonitor(), result);
        result.setText("Merging the " + terms.getRequestName() + " locally");
        environment.getMergeCommand().merge(new BranchName("FETCH_HEAD"), true, false, true, false,
                "Merge " + terms.getRequestName() + " " + (request instanceof PullRequest ? "#" : "!") + number + " from " + source, task.getMonitor()); //NON-NLS
        return null;
    }
}
