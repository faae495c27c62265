/*
 * Creates uniquely named temporary files inside one fixed directory and creates that directory
 * first if it is missing. createFile does the same as createTempFile.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates the temporary files that git commands read (commit messages, pathspecs, lists of commits) in one directory.
 */
public final class TempFileFactory {

    @NotNull
    private final Path directory;

    public TempFileFactory(@NotNull Path directory) {
        this.directory = directory;
    }

    @NotNull
    public Path getDirectory() {
        return directory;
    }

    @NotNull
    public Path createTempFile(@NotNull String prefix, @Nullable String suffix) throws IOException {
        // Runs on every create, so the directory can be deleted between calls; parents are created
        // as well.
        Files.createDirectories(directory);
        // Files.createTempFile builds a unique name from the prefix and suffix; a null suffix
        // gives ".tmp".
        return Files.createTempFile(directory, prefix, suffix);
    }

    @NotNull
    public Path createFile(@NotNull String prefix, @Nullable String suffix) throws IOException {
        return createTempFile(prefix, suffix);
    }

    @Override
    public String toString() {
        return directory.toString();
    }
}
