package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/** What a status scan has visited: its directories (with how deep each was scanned) and its files. */
public final class ScanResult implements TreeScan {
    private final @NotNull ScanScope directories = new ScanScope();
    private final @NotNull Set<Range> files = new HashSet<>();

    public void addDirectory(@NotNull Range path, @NotNull TreeNode depth) {
        directories.setDepth(path, depth);
    }

    @Override
    public void addEntry(@NotNull Range path) {
        files.add(path);
    }

    /** Whether the path was scanned, as file or directory. */
    @Override
    public boolean contains(@NotNull Range path) {
        return files.contains(path) || directories.get(path) != null;
    }

    public @NotNull ScanScope getDirectories() {
        return directories;
    }

    public @NotNull Set<Range> getFiles() {
        return files;
    }

    /** Everything scanned: the directories with their depth, then the files. */
    public @NotNull List<ScannedPath> getPaths() {
        List<ScannedPath> paths = new ArrayList<>();
        for (RangeEntry entry : directories.getEntries()) {
            paths.add(new ScannedPath(entry.getRange(), entry.getDepth()));
        }
        for (Range file : files) {
            paths.add(new ScannedPath(file, null));
        }
        return paths;
    }

    /** The files and the directories scanned in full. */
    @Override
    public @NotNull Collection getIncludes() {
        List<Range> includes = new ArrayList<>(files);
        for (RangeEntry entry : directories.getEntries()) {
            if (entry.getDepth() == TreeNode.FULL) {
                includes.add(entry.getRange());
            }
        }
        return includes;
    }

    /** The directories not scanned into (ignored, or untracked ones the scan does not descend into). */
    @Override
    public @NotNull Collection getExcludes() {
        List<Range> excludes = new ArrayList<>();
        for (RangeEntry entry : directories.getEntries()) {
            if (entry.getDepth() == TreeNode.EMPTY) {
                excludes.add(entry.getRange());
            }
        }
        return excludes;
    }
}
