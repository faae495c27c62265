/*
 * Built by create from a scan snapshot: each submodule path is paired with its index entry type
 * and its working-tree StatusCode. Lookups by path try the exact path first, then, when case is
 * ignored, a lower-cased index built once in the constructor.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The submodules of a working tree: for each path its state in the index against HEAD and its working-tree state. */
public final class StatusMap {
    /**
     * Left of each pair is the index entry type, or null when the index has no entry for the path;
     * right is the scanned state.
     */
    private final @NotNull Map<Range, DiffPair<EntryType, StatusCode>> entries;
    /**
     * Null when case matters; if two paths differ only in case, the one put last during HashMap
     * iteration wins.
     */
    private final @Nullable Map<String, Range> byLowerCasePath;
    private final boolean complete;

    private StatusMap(@NotNull Map<Range, DiffPair<EntryType, StatusCode>> entries, boolean ignoreCase, boolean complete) {
        this.entries = entries;
        this.complete = complete;
        if (ignoreCase) {
            Map<String, Range> map = new HashMap<>();
            for (Range path : entries.keySet()) {
                map.put(path.getPath().toLowerCase(Locale.ROOT), path);
            }
            byLowerCasePath = map;
        }
        else {
            byLowerCasePath = null;
        }
    }

    public static @NotNull StatusMap create(@NotNull WorkTreeState workTree, @NotNull IndexView indexView, @NotNull ScanSnapshot snapshot, boolean ignoreCase) {
        Map<Range, DiffPair<EntryType, StatusCode>> entries = new HashMap<>();
        for (Map.Entry<Range, StatusCode> state : snapshot.getStates().entrySet()) {
            FileStatusEntry2 entry = indexView.getEntry(state.getKey(), false);
            EntryType type = entry != null ? IndexView.getEntryType(entry) : null;
            entries.put(state.getKey(), new DiffPair<>(type, state.getValue()));
        }
        // Completeness is taken over from the snapshot as it is.
        return new StatusMap(entries, ignoreCase, snapshot.isComplete());
    }

    public @NotNull Set<Range> getPaths() {
        return entries.keySet();
    }

    public @Nullable DiffPair<EntryType, StatusCode> get(@NotNull Range path) {
        DiffPair<EntryType, StatusCode> pair = entries.get(path);
        // The fallback runs only after an exact miss, e.g. "Lib/Sub" finds the entry stored as
        // "lib/sub".
        if (pair == null && byLowerCasePath != null) {
            Range actual = byLowerCasePath.get(path.getPath().toLowerCase(Locale.ROOT));
            pair = actual != null ? entries.get(actual) : null;
        }
        return pair;
    }

    /** Whether every submodule's state is known. */
    public boolean isComplete() {
        return complete;
    }

    /** The submodule paths strictly below the directory. */
    public @NotNull Collection<Range> getEntriesBelow(@NotNull Range directory) {
        List<Range> result = new ArrayList<>();
        for (Range path : entries.keySet()) {
            // The directory itself is left out; what lies below is decided by Range.contains,
            // checked against every path, so the cost grows with the number of submodules.
            if (!path.equals(directory) && directory.contains(path)) {
                result.add(path);
            }
        }
        return result;
    }
}
