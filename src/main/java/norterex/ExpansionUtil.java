package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Turns the file-system paths a watcher reported into the parts of a repository to refresh. */
final class ExpansionUtil {
    private static final int MAX_PATHS = 1000;

    private ExpansionUtil() {
    }

    /**
     * @param paths the changed paths ({@link Path}s or path strings)
     * @param limit list at most {@value #MAX_PATHS} paths (the result is then truncated)
     */
    @NotNull
    static ExpandedPaths expand(@NotNull Collection paths, @NotNull ExpansionContext context, boolean limit) {
        List<PathSpec> files = new ArrayList<>();
        List<PathSpec> directories = new ArrayList<>();
        boolean incomplete = false;
        boolean truncated = false;
        Path root = context.getRoot().toAbsolutePath().normalize();
        Path adminRoot = context.getAdminRoot().toAbsolutePath().normalize();
        for (Object item : paths) {
            Path path = (item instanceof Path ? (Path) item : Paths.get(String.valueOf(item))).toAbsolutePath().normalize();
            if (path.startsWith(adminRoot)) {
                incomplete = true;
                continue;
            }
            if (!path.startsWith(root)) {
                continue;
            }
            if (limit && files.size() + directories.size() >= MAX_PATHS) {
                truncated = true;
                break;
            }
            Range range = Range.of(root.relativize(path).toString().replace('\\', '/'));
            if (Files.isDirectory(path)) {
                directories.add(new PathSpec(range, TreeNode.SHALLOW));
            } else {
                files.add(new PathSpec(range, TreeNode.NONE));
            }
        }
        return new ExpandedPaths(files, directories, truncated, incomplete);
    }
}
