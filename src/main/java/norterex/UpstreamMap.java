/*
 * Filled through link, then queried both ways: from a branch to its upstream, and, through the
 * tracked set, whether any branch has a given upstream.
 */
package norterex;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Which branch tracks which upstream branch, and the current branch. */
public final class UpstreamMap {
    @NotNull
    private final BranchName head;
    private final Map<BranchName, BranchName> upstreams = new HashMap<>();
    /**
     * Holds the upstreams added by link, for isTracked. Entries are only ever added, never
     * removed.
     */
    private final Set<BranchName> tracked = new HashSet<>();

    public UpstreamMap(@NotNull BranchName head) {
        this.head = head;
    }

    /** Records that {@code ref} tracks {@code upstream}. */
    public void link(@NotNull BranchName ref, @NotNull BranchName upstream) {
        // A second link for the same ref replaces its upstream in the map.
        upstreams.put(ref, upstream);
        tracked.add(upstream);
    }

    @NotNull
    public BranchName getHead() {
        return head;
    }

    @Nullable
    public BranchName getUpstream(@NotNull BranchName ref) {
        return upstreams.get(ref);
    }

    /** Whether some branch tracks {@code upstream}. */
    public boolean isTracked(@NotNull BranchName upstream) {
        return tracked.contains(upstream);
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash use head and upstreams only, not tracked.
        return o instanceof UpstreamMap && head.equals(((UpstreamMap)o).head) && upstreams.equals(((UpstreamMap)o).upstreams);
    }

    @Override
    public int hashCode() {
        return head.hashCode() * 31 + upstreams.hashCode();
    }
}
