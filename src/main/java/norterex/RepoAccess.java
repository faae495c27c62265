package norterex;

import org.jetbrains.annotations.NotNull;

/** Base of the classes that read the content of one repository. */
public abstract class RepoAccess {
    static final Logger log = LoggerFactory.getLogger("norterex.core.cat");

    private final @NotNull RepoConfig repo;

    protected RepoAccess(@NotNull RepoConfig repo) {
        this.repo = repo;
    }

    protected final @NotNull RepoConfig getRepo() {
        return repo;
    }
}
