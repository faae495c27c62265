package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/** What a status scan has visited: its directories (with how deep each was scanned) and its files. */
public final class ScanResult {
    private final @NotNull ScanScope directories = new ScanScope();
    private final @NotNull Set<Range> files = new HashSet<>();

    public void addDirectory(@NotNull Range path, @NotNull TreeNode depth) {
        directories.setDepth(path, depth);
    }

    public void addEntry(@NotNull Range path) {
        files.add(path);
    }

    /** Whether the path was scanned, as file or directory. */
    public boolean contains(@NotNull Range path) {
        return files.contains(path) || directories.get(path) != null;
    }

    public @NotNull ScanScope getDirectories() {
        return directories;
    }

    public @NotNull Set<Range> getFiles() {
        return files;
    }
}
