/*
 * Immutable holder pairing an optional branch name with an optional commit id; either may be null,
 * and toString prints the commit followed by the branch in parentheses.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class BranchCommitPair {
    private final BranchName branch;
    private final CommitId commit;

    public BranchCommitPair(@Nullable BranchName branch, @Nullable CommitId commit) {
        this.branch = branch;
        this.commit = commit;
    }

    @Override
    public String toString() {
        return commit + "(" + branch + ")"; // NON-NLS
    }

    @Nullable
    protected BranchName getBranch() {
        return branch;
    }

    @Nullable
    protected CommitId getCommit() {
        return commit;
    }
}
