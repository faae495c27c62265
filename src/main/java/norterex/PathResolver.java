/*
 * Turns each Range of the list, in order, into its working-tree file through the repository key.
 * The first WorkingTreeException ends the call without a result.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Maps repository paths to the files of a working tree. */
final class PathResolver {
    private PathResolver() {
    }

    public static @NotNull List<Path> resolve(@NotNull List ranges, @NotNull RepoKey repoKey) throws WorkingTreeException {
        List<Path> paths = new ArrayList<>(ranges.size());
        for (Object range : ranges) {
            paths.add(repoKey.resolvePath((Range)range));
        }
        return paths;
    }
}
