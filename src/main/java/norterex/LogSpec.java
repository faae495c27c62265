package norterex;

import org.jetbrains.annotations.NotNull;

/** The repository a Log is about to be loaded for, as handed to its working-tree source. */
public final class LogSpec {
    @NotNull
    private final RepoKey repo;

    public LogSpec(@NotNull RepoKey repo) {
        this.repo = repo;
    }

    @NotNull
    public RepoKey getRepo() {
        return repo;
    }
}
