package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

// the hosted repositories of a local repository that pull requests can be created for
public final class PullRequestHandler {
    @NotNull
    private final List repositories;

    public PullRequestHandler(@NotNull List repositories) {
        this.repositories = Collections.unmodifiableList(repositories);
    }

    @NotNull
    public List getRepositories() {
        return repositories;
    }
}
