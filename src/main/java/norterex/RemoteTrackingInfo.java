package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A local branch that tracks a branch of a remote, and whether its pulls rebase (`branch.<name>.rebase`). */
public final class RemoteTrackingInfo extends TrackingInfo {
    @Nullable
    private final Boolean rebase;

    public RemoteTrackingInfo(@NotNull BranchName remoteUpstream, @Nullable Boolean rebase) {
        super(remoteUpstream);
        this.rebase = rebase;
    }

    /** True or false when `branch.<name>.rebase` forces rebasing or merging, null when it is not set. */
    @Nullable
    public Boolean isForced() {
        return rebase;
    }
}
