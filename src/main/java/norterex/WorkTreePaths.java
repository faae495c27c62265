/*
 * Maps repository ranges to working-tree paths and checks whether a file is executable.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/** Paths of repository files in the working tree. */
final class WorkTreePaths {
    private WorkTreePaths() {
    }

    @NotNull
    static Path resolve(@NotNull Path workTree, @NotNull Range path) {
        return Range.toPath(workTree, path);
    }

    static boolean isExecutable(@NotNull Path file) {
        // Files.isExecutable is also true for searchable directories; the regular-file check
        // leaves them out.
        return Files.isRegularFile(file) && Files.isExecutable(file);
    }
}
