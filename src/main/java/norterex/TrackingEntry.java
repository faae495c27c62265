package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The tracking configuration of a local branch ({@code branch.<name>.remote/merge}): the branch it tracks. */
public final class TrackingEntry {
    private final @NotNull BranchName branch;
    private final @Nullable BranchName upstream;

    public TrackingEntry(@NotNull BranchName branch, @Nullable BranchName upstream) {
        this.branch = branch;
        this.upstream = upstream;
    }

    public @NotNull BranchName getBranch() {
        return branch;
    }

    /** The tracked branch (a remote branch, or a local one for {@code remote = .}), {@code null} if none. */
    public @Nullable BranchName getUpstream() {
        return upstream;
    }
}
