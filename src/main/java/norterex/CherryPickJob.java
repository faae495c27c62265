/*
 * Applies a list of commits in list order as one single-repository operation, using the commit,
 * appendOrigin and range options fixed at construction. After each pick it checks the repository
 * state, and a cherry-pick still in progress ends the loop so the user can resolve the conflict.
 * The listener is told of changed files whether the loop finishes, stops, is cancelled or throws.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Cherry-picks commits (oldest first) into the subtree of HEAD, stopping at the first conflict for the user to
 * resolve.
 */
final class CherryPickJob extends SingleRepoOperation {

    private final List<CommitId> commits;
    private final boolean commit;
    private final boolean appendOrigin;
    private final Range range;

    CherryPickJob(@NotNull RepoKey repo, @NotNull List commits, boolean commit, boolean appendOrigin, @NotNull Range range, @NotNull BranchName target,
                  @NotNull Object jobSupport, @NotNull RepoEnvironment context, @NotNull Object historySupport, @Nullable Object refs, @NotNull UiContext ui) {
        super(repo);
        // The copy keeps later changes to the caller's list from changing which commits the job
        // picks.
        this.commits = new ArrayList<>(commits);
        this.commit = commit;
        this.appendOrigin = appendOrigin;
        this.range = range;
    }

    @Nullable
    @Override
    protected EdtTask executeOnRepository(@NotNull RefKeyPath path, @NotNull RepoContext4 environment, @NotNull GitCommand2 task, @NotNull CommandListener2 listener,
                                          @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
        CherryPickCommand command = new CherryPickCommand(environment.getRepoKey(), environment);
        try {
            // Cancellation is checked before each commit, so a pick that has started runs to its
            // end and only the commits not yet started are skipped.
            for (int i = 0; i < commits.size() && !cancelFlag.isCancelled(); i++) {
                // Progress counts the commits finished so far; before the first of three commits
                // it reads 0 of 3.
                result.setProgress(i, commits.size());
                // A commit with more than one parent is a merge, so it gets mainline 1 (its first
                // parent) below; a commit with parents [A, B] is picked relative to A, and an
                // ordinary commit gets null.
                final boolean merge = environment.getRepoConfig().getCommit(commits.get(i)).getParents().size() > 1;
                command.cherryPick(commits.get(i), merge ? 1 : null, commit, false, appendOrigin, range, task.getMonitor());
                // A repository that is still cherry-picking after the pick has stopped on a
                // conflict, so the loop ends here.
                if (environment.getRepoConfig().isCherryPicking()) {
                    break; // a conflict: the user resolves it and commits, or aborts
                }
            }
        } finally {
            // This sits in finally so the views learn of partial changes even when a pick throws
            // or the loop breaks.
            listener.notifyChanged(path, TreeNode.CHANGED, true);
        }
        return null;
    }
}
