package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The repository a hosting provider works for: its key and its current refs.
 */
public final class ApiSession {
    private final RepoKey repository;
    private final RepoRefs workingTree;

    public ApiSession(@NotNull RepoKey repository, @NotNull RepoRefs workingTree) {
        this.repository = repository;
        this.workingTree = workingTree;
    }

    @NotNull
    public RepoKey getRepository() {
        return this.repository;
    }

    @NotNull
    public RepoRefs getWorkingTree() {
        return this.workingTree;
    }
}
