package norterex;

import org.jetbrains.annotations.NotNull;

/** A directory the status scan found: its path in HEAD and in the working tree, and whether it is tracked, ignored, ... */
public final class DirEntry {
    private final @NotNull Range headPath;
    private final @NotNull Range worktreePath;
    private final @NotNull StatusKind kind;

    public DirEntry(@NotNull Range headPath, @NotNull Range worktreePath, @NotNull StatusKind kind) {
        this.headPath = headPath;
        this.worktreePath = worktreePath;
        this.kind = kind;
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

    @Override
    public String toString() {
        return kind.getCode() + " " + worktreePath;
    }
}
