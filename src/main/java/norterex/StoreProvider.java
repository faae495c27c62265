package norterex;

import org.jetbrains.annotations.NotNull;

/** Opens the store (Mercurial repository data) of a repository. */
public interface StoreProvider {
    @NotNull
    RepoStore openStore(@NotNull RepoKey location);
}
