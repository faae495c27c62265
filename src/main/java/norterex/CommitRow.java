package norterex;

import org.jetbrains.annotations.NotNull;

/** A row of the Log table together with the details of its commit. */
public final class CommitRow {
    private final GraphNode2 node;
    private final CommitDetails commit;

    public CommitRow(@NotNull GraphNode2 node, @NotNull CommitDetails commit) {
        this.node = node;
        this.commit = commit;
    }

    @NotNull
    public GraphNode2 getNode() {
        return node;
    }

    @NotNull
    public CommitDetails getCommit() {
        return commit;
    }
}
