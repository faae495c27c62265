package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Walks a repository's history along the first parents, from a commit back towards the root. */
public final class FirstParentWalker {

    public interface Step {
        /** Visits one commit; false ends the walk. */
        boolean visit(@NotNull CommitInfo commit) throws GitException2;
    }

    @NotNull
    private final RepoConfig repo;

    public FirstParentWalker(@NotNull RepoConfig repo) {
        this.repo = repo;
    }

    /** Visits {@code start} and its first-parent ancestors until the step ends the walk or the root is passed. */
    public void walk(@Nullable CommitId start, @NotNull Step step, @NotNull CancelFlag cancelFlag) throws GitException2 {
        CommitId current = start;
        while (current != null) {
            if (cancelFlag.isCancelled()) {
                throw new GitException2("Cancelled.");
            }
            CommitInfo commit = repo.getCommit(current);
            if (commit == null) {
                throw new GitException2("Commit " + current.getHash() + " not found.");
            }
            if (!step.visit(commit)) {
                return;
            }
            current = commit.getParents().isEmpty() ? null : (CommitId)commit.getParents().get(0);
        }
    }
}
