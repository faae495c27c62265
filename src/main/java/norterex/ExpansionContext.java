package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/** Where changed paths are mapped to: the repository's root and its .git directory. */
public final class ExpansionContext {
    private final Path root;
    private final Path adminRoot;

    public ExpansionContext(@NotNull Path root, @NotNull Path adminRoot) {
        this.root = root;
        this.adminRoot = adminRoot;
    }

    @NotNull
    public Path getRoot() {
        return root;
    }

    @NotNull
    public Path getAdminRoot() {
        return adminRoot;
    }
}
