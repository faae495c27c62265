package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A head of a branch: the commit a branch points to. A Log graph node lists the branches at its commit this way;
 * a Mercurial branch ({@link BranchInfo}) lists its heads with their revision numbers and state.
 */
public final class BranchHead {
    @Nullable
    private final BranchName branchName;
    private final CommitId commitId;
    private final int revision;
    private final boolean inactive;
    private final boolean closed;
    private final int maxRevision;

    /**
     * A Log head has no revision numbers, so both are -1 and it is neither inactive nor closed.
     */
    public BranchHead(@NotNull BranchName branchName, @NotNull CommitId commitId) {
        this(branchName, commitId, -1, false, false, -1);
    }

    /** A Mercurial head (`hg sgbranches`): revision number, whether it is inactive or closed, and the highest revision of its branch. */
    public BranchHead(@NotNull CommitId commitId, int revision, boolean inactive, boolean closed, int maxRevision) {
        this(null, commitId, revision, inactive, closed, maxRevision);
    }

    /**
     * Exactly one of the two public constructors runs this, so either branchName is set (Log) or
     * the revision fields are set (Mercurial).
     */
    private BranchHead(@Nullable BranchName branchName, @NotNull CommitId commitId, int revision, boolean inactive, boolean closed, int maxRevision) {
        this.branchName = branchName;
        this.commitId = commitId;
        this.revision = revision;
        this.inactive = inactive;
        this.closed = closed;
        this.maxRevision = maxRevision;
    }

    /** The branch; null for the Mercurial heads of a {@link BranchInfo}, which holds the name. */
    @Nullable
    public BranchName getBranchName() {
        return branchName;
    }

    @NotNull
    public CommitId getCommitId() {
        return commitId;
    }

    public int getRevision() {
        return revision;
    }

    public boolean isInactive() {
        return inactive;
    }

    public boolean isClosed() {
        return closed;
    }

    public int getMaxRevision() {
        return maxRevision;
    }

    @Override
    public String toString() {
        return (branchName != null ? branchName + "@" : "") + commitId;
    }
}
