package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Provides the flow root of a repository.
 */
public interface RootScanner {

    /**
     * Returns the flow root for a given repository location.
     *
     * @param repoLocation the repository directory.
     * @param repo         the repository configuration.
     * @return a flow root
     */

    GitFlowContext scanRoot(@NotNull Path repoLocation, @NotNull RepoConfig repo);
}
