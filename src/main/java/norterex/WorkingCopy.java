package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/** The working tree of a repository. */
public final class WorkingCopy {
    private final Path root;

    public WorkingCopy(@NotNull Path root) {
        this.root = root;
    }

    @NotNull
    public Path getRoot() {
        return root;
    }

    /** Whether the file (relative, '/'-separated) exists in the working tree. */
    public boolean contains(@NotNull String path) {
        return Files.exists(root.resolve(path));
    }
}
