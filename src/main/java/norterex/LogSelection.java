/*
 * Captures what the log should load: a commit selection, ref sets, a filter, a mode, ordering, an
 * optional matcher and a depth, plus a stamp and a count. The sets are wrapped read-only at
 * construction, and otherRefs stays null when none is given.
 */
package norterex;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable.
 */
class LogSelection {

    /**
     * Compares filters by their key and matchers by FilterMatcher.keyOf, not by identity, so equal
     * keys count as the same criteria.
     */
    public static boolean isSame(@NotNull final LogSelection a, @NotNull final LogSelection b) {
        // don't compare the stamps and counts
        return Objects.equals(a.ref, b.ref) && Objects.equals(a.refs, b.refs) &&
                Objects.equals(a.otherRefs, b.otherRefs) && Objects.equals(a.filter.getKey(), b.filter.getKey()) &&
                Objects.equals(FilterMatcher.keyOf(a.spec), FilterMatcher.keyOf(b.spec)) && a.mode == b.mode &&
                a.ordered == b.ordered && a.depth == b.depth;
    }

    /**
     * Copies every field but only lets the depth grow. With a selection depth of 50,
     * withMinDepth(sel, 20) keeps 50 and withMinDepth(sel, 80) gives 80.
     */
    public static LogSelection withMinDepth(final LogSelection selection, final int depth) {
        return new LogSelection(selection.ref, selection.refs, selection.otherRefs, selection.filter, selection.mode,
                selection.ordered, selection.spec, Math.max(depth, selection.depth), selection.stamp, selection.count);
    }

    private final CommitSelection ref;
    private final Set refs;
    private final Set otherRefs;
    private final LogFilter filter;
    @NotNull private final LogMode mode;
    private final boolean ordered;
    @Nullable private final FilterMatcher spec;
    private final int depth;
    private final long stamp;
    private final int count;

    public LogSelection(@NotNull final CommitSelection ref, @NotNull final Set refs, @Nullable final Set otherRefs,
                        @NotNull final LogFilter filter, @NotNull final LogMode mode, final boolean ordered,
                        @Nullable final FilterMatcher spec, final int depth, final long stamp, final int count) {
        this.ref = ref;
        // unmodifiableSet wraps the caller's set instead of copying it, so later changes the
        // caller makes to that set show through here.
        this.refs = Collections.unmodifiableSet(refs);
        this.otherRefs = otherRefs != null ? Collections.unmodifiableSet(otherRefs) : null;
        this.filter = filter;
        this.mode = mode;
        this.ordered = ordered;
        this.spec = spec;
        this.depth = depth;
        this.stamp = stamp;
        this.count = count;
    }

    public CommitSelection getRef() {
        return ref;
    }

    public Set getRefs() {
        return refs;
    }

    public Set getOtherRefs() {
        return otherRefs;
    }

    @NotNull
    public LogFilter getFilter() {
        return filter;
    }

    @NotNull
    public LogMode getMode() {
        return mode;
    }

    public boolean isOrdered() {
        return ordered;
    }

    @Nullable
    public FilterMatcher getSpec() {
        return spec;
    }

    public int getDepth() {
        return depth;
    }

    public long getStamp() {
        return stamp;
    }

    public int getCount() {
        return count;
    }
}
