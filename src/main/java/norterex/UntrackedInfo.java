package norterex;

import org.jetbrains.annotations.NotNull;

/** A local branch that tracks another local branch (`branch.<name>.remote` is `.`): nothing is fetched, pulling rebases. */
public final class UntrackedInfo extends TrackingInfo {
    public UntrackedInfo(@NotNull BranchName localUpstream) {
        super(localUpstream);
    }
}
