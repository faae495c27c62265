package norterex;

import org.jetbrains.annotations.NotNull;

/** Where a ref points to and when it was last moved there (from its reflog). */
public final class RefTip {
    private final CommitId commitId;
    private final long timeMillis;

    public RefTip(@NotNull CommitId commitId, long timeMillis) {
        this.commitId = commitId;
        this.timeMillis = timeMillis;
    }

    @NotNull
    public CommitId getCommitId() {
        return commitId;
    }

    /** When the ref was moved to the commit, 0 if unknown. */
    public long getTime() {
        return timeMillis;
    }
}
