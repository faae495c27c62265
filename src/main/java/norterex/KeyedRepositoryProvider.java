/*
 * Extends repository providers with keyed opening and a key per opened repository.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface KeyedRepositoryProvider extends RepositoryProvider {
    @Nullable
    static String keyOf(final RepoConfig repoConfig) {
        final RepositoryProvider repositoryProvider = repoConfig.getProvider();
        if (!(repositoryProvider instanceof KeyedRepositoryProvider)) {
            return null;
        }

        return ((KeyedRepositoryProvider)repositoryProvider).getKey(repoConfig);
    }

    @NotNull RepoConfig openKeyed(@NotNull Path path, final int key);

    String getKey(@NotNull RepoConfig repoConfig);
}
