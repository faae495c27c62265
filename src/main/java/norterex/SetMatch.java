package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Keeps track of which commits of a set were loaded. */
public final class SetMatch {
    private final Set<CommitId> missing;

    public SetMatch(@Nullable Set<CommitId> commitIds) {
        this.missing = new HashSet<>(commitIds != null ? commitIds : Collections.emptySet());
    }

    /** Notes that {@code commitId} was loaded; returns whether all commits of the set are loaded now. */
    public synchronized boolean matchAll(@NotNull CommitId commitId) {
        missing.remove(commitId);
        return missing.isEmpty();
    }
}
