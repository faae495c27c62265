package norterex;

import org.jetbrains.annotations.NotNull;

/** Base of the Mercurial commands that work on one repository (its {@link RepoGraph}). */
public abstract class GitCommand {
    private final @NotNull RepoGraph graph;

    protected GitCommand(@NotNull RepoGraph graph) {
        this.graph = graph;
    }

    protected final @NotNull RepoGraph getGraph() {
        return graph;
    }
}
