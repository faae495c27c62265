package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A ref of the repository (branch, remote branch, tag) and the commit it points at. */
public class RefEntry {
    private final BranchName branch;
    private final CommitId commitId;
    @Nullable
    private final RefType type;

    public RefEntry(@NotNull BranchName branch, @Nullable CommitId commitId) {
        this(branch, commitId, null);
    }

    /** A Mercurial ref at a commit: a branch, tag or bookmark ({@link RefType}). */
    public RefEntry(@NotNull BranchName branch, @Nullable CommitId commitId, @Nullable RefType type) {
        this.branch = branch;
        this.commitId = commitId;
        this.type = type;
    }

    /** The kind of a Mercurial ref, null for a Git ref. */
    @Nullable
    public RefType getType() {
        return type;
    }

    @NotNull
    public BranchName getBranch() {
        return branch;
    }

    @NotNull
    public BranchName getRefName() {
        return branch;
    }

    @Nullable
    public CommitId getCommitId() {
        return commitId;
    }

    @Nullable
    public CommitId getCommit() {
        return commitId;
    }

    /** The ref this one points to when it is symbolic, otherwise null. */
    @Nullable
    public BranchName getTargetRef() {
        return null;
    }

    @Override
    public String toString() {
        return branch + "=" + commitId;
    }
}
