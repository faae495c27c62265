package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The renames (and copies) found between two trees, by their new path. */
public final class RenameResult {
    private final @NotNull Map<Range, RenameEntry> byNewPath;
    private final @NotNull Map<Range, RenameEntry> byOldPath = new HashMap<>();

    public RenameResult(@NotNull Map<Range, RenameEntry> byNewPath) {
        this.byNewPath = Collections.unmodifiableMap(byNewPath);
        for (RenameEntry entry : byNewPath.values()) {
            if (!entry.isCopy()) {
                byOldPath.put(entry.getOldPath(), entry);
            }
        }
    }

    public @Nullable RenameEntry getByNewPath(@NotNull Range newPath) {
        return byNewPath.get(newPath);
    }

    /** The rename whose source is {@code oldPath} (copies keep their source, so they are not found here). */
    public @Nullable RenameEntry getByOldPath(@NotNull Range oldPath) {
        return byOldPath.get(oldPath);
    }

    public @NotNull Map<Range, RenameEntry> getEntries() {
        return byNewPath;
    }
}
