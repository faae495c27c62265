/*
 * Holds an ordered, read-only copy of the start commits and, as given, an optional second set;
 * each field is read by two getters.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commits a log or a history rewrite starts from, and (when a filter is active) the commits that match it.
 */
public final class CommitSelection {

    @NotNull
    public final Set<CommitId> first;
    @Nullable
    public final Set<CommitId> second;

    @NotNull
    public static CommitSelection create() {
        // Empty start set and no second set.
        return new CommitSelection(Collections.emptySet(), null);
    }

    public CommitSelection(@NotNull Collection<CommitId> commits, @Nullable Set<CommitId> filter) {
        // The LinkedHashSet drops duplicate ids but keeps first-seen order, and the unmodifiable
        // wrapper blocks changes through the getters.
        this.first = Collections.unmodifiableSet(new LinkedHashSet<>(commits));
        // Stored without copying; null means no filter.
        this.second = filter;
    }

    @NotNull
    public Set<CommitId> getCommitIds() {
        return first;
    }

    @NotNull
    public Set<CommitId> getCommits() {
        return first;
    }

    @Nullable
    public Set<CommitId> getCommitFilter() {
        return second;
    }

    @Nullable
    public Set<CommitId> getRefs() {
        return second;
    }
}
