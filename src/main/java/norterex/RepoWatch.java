package norterex;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The scan of a repository's working tree for the Journal: counts its files (up to the settings' limit) and records the result. */
public final class RepoWatch {
    private final Path root;

    private RepoWatch(@NotNull Path root) {
        this.root = root;
    }

    /**
     * Scans the repository at {@code root}, skipping the directories one of the filters ignores, and records the result in the store;
     * null if there is no directory at {@code root}.
     */
    @Nullable
    public static RepoWatch open(@NotNull Path root, @NotNull JournalStore store, @NotNull List filters, @NotNull WatchSettings settings,
                                 @NotNull ScanPolicy policy, @NotNull IgnoreFilter filter, @NotNull ProgressMonitor2 progress) throws IOException {
        if (!Files.isDirectory(root)) {
            return null;
        }
        List<IgnoreFilter> all = new ArrayList<>(filters);
        all.add(filter);
        int[] count = {0};
        boolean[] complete = {true};
        Files.walkFileTree(root, new SimpleFileVisitor<>() {
            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
                Range range = Range.of(root.relativize(dir).toString());
                for (IgnoreFilter ignore : all) {
                    if (!dir.equals(root) && ignore.shallIgnore(range, TreeNode.DIRECTORY, dir)) {
                        return FileVisitResult.SKIP_SUBTREE;
                    }
                }
                progress.setText("Scanning " + dir);
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                if (count[0] >= settings.getMaxEntries()) {
                    complete[0] = false;
                    return FileVisitResult.TERMINATE;
                }
                count[0]++;
                return FileVisitResult.CONTINUE;
            }
        });
        store.record(root, !complete[0], count[0] + " files", false);
        return new RepoWatch(root);
    }
}
