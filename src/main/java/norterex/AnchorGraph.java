package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The anchors of the Branches sidebar for one state of a repository: groups (Local Branches, Tags, a remote, ...) and
 * refs in them, each with the commits selecting it shows.
 */
public final class AnchorGraph {
    private final Map<LogAnchor, Set<CommitId>> commitsByAnchor = new LinkedHashMap<>();
    private final Map<LogAnchor, Set<LogAnchor>> refsByGroup = new HashMap<>();
    private final Map<LogAnchor, Set<CommitId>> trackedByAnchor = new HashMap<>();

    /** Adds a group (or another anchor without commits of its own). */
    public void addAnchor(@NotNull LogAnchor anchor) {
        commitsByAnchor.computeIfAbsent(anchor, a -> new LinkedHashSet<>());
    }

    /** Adds a ref ({@code branch}, when it is one) pointing at {@code commitId}, in {@code group} when given. */
    public void addRef(@NotNull LogAnchor ref, @NotNull CommitId commitId, @Nullable LogAnchor group, @Nullable BranchName branch) {
        commitsByAnchor.computeIfAbsent(ref, a -> new LinkedHashSet<>()).add(commitId);
        if (group != null) {
            addAnchor(group);
            refsByGroup.computeIfAbsent(group, g -> new LinkedHashSet<>()).add(ref);
        }
    }

    /** Makes selecting {@code anchor} also show {@code commitId}, the tip of the tracked branch {@code tracked}. */
    public void addTrackedRef(@NotNull LogAnchor anchor, @NotNull CommitId commitId, @NotNull BranchName tracked) {
        addAnchor(anchor);
        trackedByAnchor.computeIfAbsent(anchor, a -> new LinkedHashSet<>()).add(commitId);
    }

    /** The commits selecting {@code anchor} shows: its own, those of the refs in it and those it tracks. */
    @NotNull
    public Set<CommitId> getCommitIds(@NotNull LogAnchor anchor) {
        Set<CommitId> result = new LinkedHashSet<>();
        Set<CommitId> own = commitsByAnchor.get(anchor);
        if (own != null) {
            result.addAll(own);
        }
        result.addAll(trackedByAnchor.getOrDefault(anchor, Collections.emptySet()));
        for (LogAnchor ref : refsByGroup.getOrDefault(anchor, Collections.emptySet())) {
            result.addAll(getCommitIds(ref));
        }
        return result;
    }

    /** All anchors, in the order they were added. */
    @NotNull
    public Set<LogAnchor> getAnchors() {
        return Collections.unmodifiableSet(commitsByAnchor.keySet());
    }

    @Nullable
    public LogAnchor findAnchor(@NotNull String key) {
        for (LogAnchor anchor : commitsByAnchor.keySet()) {
            if (anchor.getUri().equals(key)) {
                return anchor;
            }
        }
        return null;
    }
}
