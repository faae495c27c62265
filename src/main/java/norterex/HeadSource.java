package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The upstreams of a repository's local branches (branch.&lt;b&gt;.remote/merge), as read with its refs. */
public final class HeadSource {
    private final Map<BranchName, BranchName> upstreams;

    public HeadSource(@NotNull Map<BranchName, BranchName> upstreams) {
        this.upstreams = upstreams;
    }

    /** The branch the local branch {@code local} tracks, null when it tracks none. */
    @Nullable
    public BranchName getUpstream(@NotNull BranchName local) {
        return upstreams.get(local);
    }

    /** The first local branch (by name) that tracks {@code upstream}, null when none does. */
    @Nullable
    public BranchName findTrackingBranch(@NotNull BranchName upstream) {
        BranchName found = null;
        for (Map.Entry<BranchName, BranchName> entry : upstreams.entrySet()) {
            if (entry.getValue().equals(upstream)
                && (found == null || entry.getKey().getFullName().compareTo(found.getFullName()) < 0)) {
                found = entry.getKey();
            }
        }
        return found;
    }
}
