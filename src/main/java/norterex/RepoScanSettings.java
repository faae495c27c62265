package norterex;

import org.jetbrains.annotations.NotNull;

/** What a nested-repository scan covers: the repository whose folder is walked and how many folder levels deep. */
public final class RepoScanSettings {
    private final @NotNull RepositoryRef repository;
    private final int maxDepth;

    public RepoScanSettings(@NotNull RepositoryRef repository, int maxDepth) {
        this.repository = repository;
        this.maxDepth = maxDepth;
    }

    public @NotNull RepositoryRef getRepository() {
        return repository;
    }

    /** The depth limit of the walk below the repository's root. */
    public int getOptions() {
        return maxDepth;
    }
}
