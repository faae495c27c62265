/*
 * Holds a group name with its file entries; getEntries hands out a read-only view of the list
 * given to the constructor, so later changes the caller makes to that list show through.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** A named group of changed files (e.g. the staged ones). */
public final class ChangeGroup {
    private final String name;
    private final List<FileEntry> entries;

    public ChangeGroup(@NotNull String name, @NotNull List<FileEntry> entries) {
        this.name = name;
        this.entries = entries;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public List<FileEntry> getEntries() {
        return Collections.unmodifiableList(entries);
    }
}
