package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The node selected in the repositories list.
 */
public final class RepoSelection {

    private final RepositoryNode node;

    public RepoSelection(@NotNull RepositoryNode node) {
        this.node = node;
    }

    @NotNull
    public RepositoryNode getNode() {
        return node;
    }
}
