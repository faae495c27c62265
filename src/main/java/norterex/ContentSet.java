/*
 * Collects content entries without duplicates, in the order they were first added, and tests
 * whether one collection covers another.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The paths (of one or more repositories) a commit covers.
 */
public final class ContentSet {

    /**
     * LinkedHashSet keeps first-insertion order and drops entries equal by ContentEntry.equals,
     * i.e. with the same repository key and path.
     */
    private final Set<ContentEntry> entries = new LinkedHashSet<>();

    public void add(@NotNull ContentEntry entry) {
        entries.add(entry);
    }

    public void addAll(@NotNull ContentSet other) {
        entries.addAll(other.entries);
    }

    public boolean containsAll(@NotNull ContentSet other) {
        return entries.containsAll(other.entries);
    }

    @NotNull
    public Set<ContentEntry> getEntries() {
        // A read-only live view: entries added later appear in it, whereas toList returns a
        // snapshot copy.
        return Collections.unmodifiableSet(entries);
    }

    @NotNull
    public List<ContentEntry> toList() {
        return new ArrayList<>(entries);
    }
}
