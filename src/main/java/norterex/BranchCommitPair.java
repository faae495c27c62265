package norterex;

import org.jetbrains.annotations.Nullable;

public class BranchCommitPair {
    private final BranchName commit;
    private final CommitId branch;

    public BranchCommitPair(@Nullable BranchName commit, @Nullable CommitId branch) {
        this.commit = commit;
        this.branch = branch;
    }

    @Override
    public String toString() {
        return branch + "(" + commit + ")"; // NON-NLS
    }

    @Nullable
    protected BranchName getCommit() {
        return commit;
    }

    @Nullable
    protected CommitId getBranch() {
        return branch;
    }
}
