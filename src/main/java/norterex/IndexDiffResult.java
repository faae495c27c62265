/*
 * Holds a commit-against-index comparison's entries as a read-only view of the given list, in the
 * producer's order, offered as a list or one by one.
 */
package norterex;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/** The entries of a commit-against-index comparison, by path. */
public final class IndexDiffResult {
    private final @NotNull List<IndexDiffEntry> entries;

    public IndexDiffResult(@NotNull List<IndexDiffEntry> entries) {
        this.entries = Collections.unmodifiableList(entries);
    }

    public void forEach(@NotNull Consumer<IndexDiffEntry> consumer) {
        entries.forEach(consumer);
    }

    public @NotNull List<IndexDiffEntry> getEntries() {
        return entries;
    }
}
