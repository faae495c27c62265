/*
 * Opens repositories for a path, building each RepoConfig with this provider, a locator made from
 * the fixed root and the default repository config.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public final class DefaultRepositoryProvider implements RepositoryProvider {
    private final Path root;

    public DefaultRepositoryProvider(final Path root) {
        this.root = root;
    }

    @Override
    public @NotNull RepoConfig open(@NotNull final Path path) {
        // The locator is built from the root given at construction, not from the path being
        // opened.
        return new RepoConfig(path,
                this,
                RepoLocator.create(root),
                RepositoryConfig.DEFAULT);
    }

    @Override
    public void close(final @NotNull RepoConfig repoConfig) {
        repoConfig.dispose();
    }
}
