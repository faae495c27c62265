/*
 * Pairs a local branch name with the commit it points to, which may be null. toString returns just
 * the branch name, so the ref displays as that name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A local branch and the commit it points to. */
public final class LocalRef {
    private final BranchName branch;
    private final CommitId commitId;

    public LocalRef(@NotNull BranchName branch, @Nullable CommitId commitId) {
        this.branch = branch;
        this.commitId = commitId;
    }

    @NotNull
    public BranchName getBranch() {
        return branch;
    }

    @Nullable
    public CommitId getCommitId() {
        return commitId;
    }

    @Override
    public String toString() {
        return branch.getName();
    }
}
