package norterex;

import org.jetbrains.annotations.NotNull;

/** A directory of a working-tree model: its path in HEAD and in the working tree, and how it is tracked. */
public final class DirNode {
    private final @NotNull Range headPath;
    private final @NotNull Range worktreePath;
    private final @NotNull TreeBuilder treeBuilder;
    private final @NotNull StatusKind kind;

    private DirNode(@NotNull Range headPath, @NotNull Range worktreePath, @NotNull TreeBuilder treeBuilder, @NotNull StatusKind kind) {
        this.headPath = headPath;
        this.worktreePath = worktreePath;
        this.treeBuilder = treeBuilder;
        this.kind = kind;
    }

    public static @NotNull DirNode create(@NotNull Range headPath, @NotNull Range worktreePath, @NotNull TreeBuilder treeBuilder,
                                          @NotNull DirEntry entry) {
        return new DirNode(headPath, worktreePath, treeBuilder, entry.getKind());
    }

    public @NotNull Range getHeadPath() {
        return headPath;
    }

    public @NotNull Range getWorktreePath() {
        return worktreePath;
    }

    public @NotNull StatusKind getKind() {
        return kind;
    }

    /** The flow root of the model this directory belongs to (the tree builder's current one). */
    public @NotNull GitFlowContext getRoot() {
        return treeBuilder.getRoot();
    }

    @Override
    public String toString() {
        return kind.getCode() + " " + worktreePath + (headPath.equals(worktreePath) ? "" : " [" + headPath + "]");
    }
}
