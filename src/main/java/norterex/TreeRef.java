package norterex;

import org.jetbrains.annotations.NotNull;

/** The root tree of a commit. */
public final class TreeRef {
    private final CommitId treeId;

    public TreeRef(@NotNull CommitId treeId) {
        this.treeId = treeId;
    }

    @NotNull
    public CommitId getTreeId() {
        return treeId;
    }
}
