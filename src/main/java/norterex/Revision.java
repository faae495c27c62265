/*
 * Pairs a commit ID with the branch it was reached through, which may be absent, and prints both
 * for display.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A commit and the branch it was reached through, if any. */
public final class Revision {
    private final CommitId commitId;
    @Nullable
    private final BranchName branch;

    public Revision(@NotNull CommitId commitId, @Nullable BranchName branch) {
        this.commitId = commitId;
        this.branch = branch;
    }

    @NotNull
    public CommitId getCommitId() {
        return commitId;
    }

    @Nullable
    public BranchName getBranch() {
        return branch;
    }

    @Override
    public String toString() {
        // With a branch, this prints the branch followed by the commit in parentheses, for example
        // "main (abc123)"; without one, it prints only the commit.
        return branch != null ? branch + " (" + commitId + ")" : String.valueOf(commitId);
    }
}
