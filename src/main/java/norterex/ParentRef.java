package norterex;

import org.jetbrains.annotations.NotNull;

/** A parent of a log entry: its commit and its index (the revision number in Mercurial, the parent's position in Git). */
public final class ParentRef {
    @NotNull
    private final CommitId commitId;
    private final int index;

    public ParentRef(@NotNull CommitId commitId, int index) {
        this.commitId = commitId;
        this.index = index;
    }

    @NotNull
    public CommitId getCommitId() {
        return commitId;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public String toString() {
        return commitId + "@" + index;
    }
}
