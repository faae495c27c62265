package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What GitHub tells about a repository: its owner, the repository it was forked from, and its branch names.
 */
public final class RemoteInfo implements HostedRepositoryInfo {
    private final GithubRepository headRepository;
    private final GithubRepository parent;
    private final List branches;

    public RemoteInfo(@NotNull GithubRepository headRepository, @Nullable GithubRepository parent, @NotNull List branches) {
        this.headRepository = headRepository;
        this.parent = parent;
        this.branches = branches;
    }

    /** @return the repository itself */
    @NotNull
    public GithubRepository getHeadRepository() {
        return this.headRepository;
    }

    @NotNull
    public String getOwner() {
        return this.headRepository.getOwner();
    }

    /** @return the repository this one is a fork of, or null */
    @Nullable
    public GithubRepository getParent() {
        return this.parent;
    }

    /** @return the names of the repository's branches */
    @NotNull
    public List getBranches() {
        return this.branches;
    }
}
