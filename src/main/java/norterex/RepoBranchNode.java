/*
 * An immutable tree row. The constructor stores the repository, its current branch's name and
 * kind, and a local and a remote sync state, and the getters return them unchanged.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/** A row of the repositories tree for a repository and its current branch. */
public final class RepoBranchNode implements Node {
    private final Node parent;
    private final NodeRange range;
    private final String name;
    private final GitFlowContext repo;
    private final RefKind kind;
    private final SyncState localSync;
    private final SyncState remoteSync;

    public RepoBranchNode(@NotNull Node parent, @NotNull NodeRange range, @NotNull String name, @NotNull GitFlowContext repo, @NotNull RefKind kind,
                          @NotNull SyncState localSync, @NotNull SyncState remoteSync) {
        this.parent = parent;
        // range is the only field the node delegates to; parent links the row to the node above it
        // in the tree.
        this.range = range;
        this.name = name;
        this.repo = repo;
        this.kind = kind;
        this.localSync = localSync;
        this.remoteSync = remoteSync;
    }

    @NotNull
    public Node getParent() {
        return parent;
    }

    @NotNull
    public NodeRange getRange() {
        return range;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public GitFlowContext getRepo() {
        return repo;
    }

    @NotNull
    public RefKind getKind() {
        return kind;
    }

    @NotNull
    public SyncState getLocalSync() {
        return localSync;
    }

    @NotNull
    public SyncState getRemoteSync() {
        return remoteSync;
    }

    /**
     * Attachment is not stored on the node; it is asked of the range on each call, so it follows
     * the range's own state.
     */
    @Override
    public boolean isAttached() {
        return range.isAttached();
    }
}
