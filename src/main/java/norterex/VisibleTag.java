package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A commit the Branches view lists as visible, with what is known of it. */
public final class VisibleTag {
    @NotNull
    private final CommitId commitId;
    @Nullable
    private final CommitInfo info;

    public VisibleTag(@NotNull CommitId commitId, @Nullable CommitInfo info) {
        this.commitId = commitId;
        this.info = info;
    }

    @NotNull
    public CommitId getCommitId() {
        return commitId;
    }

    @Nullable
    public CommitInfo getInfo() {
        return info;
    }
}
