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

    /** @return the repository's web address on the GitHub host (setting {@code github.webUrl}) */
    @NotNull
    public String getUrl() {
        return Settings.getString("github.webUrl", "https://github.com") + "/" + this.headRepository.getDisplayName();
    }

    /** @return what the repository is: a fork of which, or how many branches it has */
    @NotNull
    public String getDescription() {
        return this.parent != null ? "fork of " + this.parent.getDisplayName() : this.branches.size() + " branches";
    }

    /** @return the names of the repository's branches */
    @NotNull
    public List getBranches() {
        return this.branches;
    }
}
