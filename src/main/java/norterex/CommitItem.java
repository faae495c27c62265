package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A commit selected in the Log, with the repository snapshot it belongs to and where it stands relative to the upstream. */
public final class CommitItem {
    private final GitFlowContext context;
    private final CommitId commitId;
    private final ItemKind kind;
    @Nullable
    private final BranchStatus branchStatus;

    public CommitItem(@NotNull GitFlowContext context, @NotNull CommitId commitId, @NotNull ItemKind kind, @Nullable BranchStatus branchStatus) {
        this.context = context;
        this.commitId = commitId;
        this.kind = kind;
        this.branchStatus = branchStatus;
    }

    @NotNull
    public GitFlowContext getContext() {
        return context;
    }

    @NotNull
    public CommitId getCommitId() {
        return commitId;
    }

    @NotNull
    public ItemKind getKind() {
        return kind;
    }

    @Nullable
    public BranchStatus getBranchStatus() {
        return branchStatus;
    }
}
