/*
 * Opens and closes a RepoConfig for a repository path.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public interface RepositoryProvider {
    @NotNull RepoConfig open(@NotNull Path path);
    void close(@NotNull RepoConfig repoConfig);
}
