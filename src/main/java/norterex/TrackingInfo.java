package norterex;

import org.jetbrains.annotations.NotNull;

/** What a local branch tracks (`branch.<name>.remote` and `branch.<name>.merge`). */
public abstract class TrackingInfo {
    private final BranchName upstream;

    protected TrackingInfo(@NotNull BranchName upstream) {
        this.upstream = upstream;
    }

    /** The tracked branch: a remote branch, or a local one for {@link UntrackedInfo}. */
    @NotNull
    public BranchName getUpstream() {
        return upstream;
    }

    @Override
    public String toString() {
        return upstream.getFullName();
    }
}
