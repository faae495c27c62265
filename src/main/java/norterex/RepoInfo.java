package norterex;

import org.jetbrains.annotations.NotNull;

// what the window knows of one repository, cached per repository by the RepoModelManager and handed to its actions
public final class RepoInfo {
    @NotNull
    private final RepoKey key;

    public RepoInfo(@NotNull RepoKey key) {
        this.key = key;
    }

    @NotNull
    public RepoKey getKey() {
        return key;
    }
}
