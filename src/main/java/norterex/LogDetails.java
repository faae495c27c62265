package norterex;

import org.jetbrains.annotations.Nullable;

/** The working-tree model a Log's Working Tree/Index row shows, and which of the two parts the row stands for. */
public final class LogDetails {
    @Nullable
    private final Commit commit;
    private final boolean inIndex;
    private final boolean inWorkTree;

    public LogDetails(@Nullable Commit commit, boolean inIndex, boolean inWorkTree) {
        this.commit = commit;
        this.inIndex = inIndex;
        this.inWorkTree = inWorkTree;
    }

    @Nullable
    public Commit getCommit() {
        return commit;
    }

    public boolean isInIndex() {
        return inIndex;
    }

    public boolean isInWorkTree() {
        return inWorkTree;
    }
}
