package norterex;

import org.jetbrains.annotations.Nullable;

/** The Log selection a checkout leads to: the checked-out commit, the branch it is made on, and whether that branch becomes the anchor. */
final class CheckoutSelection {
    @Nullable
    private final CommitId commitId;
    @Nullable
    private final BranchTarget branch;
    private final boolean anchor;

    /** @param active the Log is brought to the front */
    CheckoutSelection(@Nullable CommitId commitId, @Nullable BranchTarget branch, RefUpdateMode mode, boolean active, boolean anchor) {
        this.commitId = commitId;
        this.branch = branch;
        this.anchor = anchor;
    }

    @Nullable
    CommitId getCommitId() {
        return commitId;
    }
}
