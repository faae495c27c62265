package norterex;

import org.jetbrains.annotations.Nullable;

/** The tip of the branch HEAD tracks, and HEAD's commit. */
public final class RemoteHead {
    @Nullable
    private final CommitId first;
    @Nullable
    private final CommitId second;

    public RemoteHead(@Nullable CommitId first, @Nullable CommitId second) {
        this.first = first;
        this.second = second;
    }

    /** The tracked branch's tip. */
    @Nullable
    public CommitId getFirst() {
        return first;
    }

    /** HEAD's commit. */
    @Nullable
    public CommitId getSecond() {
        return second;
    }
}
