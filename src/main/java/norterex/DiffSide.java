package norterex;

import org.jetbrains.annotations.NotNull;

/** One side of a compare: a file at a path, taken from a commit, the Index or the working tree. */
public final class DiffSide {
    private final @NotNull SideKind kind;
    private final @NotNull Range path;
    private final boolean editable;

    public DiffSide(@NotNull SideKind kind, @NotNull Range path, boolean editable) {
        this.kind = kind;
        this.path = path;
        this.editable = editable;
    }

    public static @NotNull DiffSide ofCommit(@NotNull CommitId commitId, @NotNull Range path, boolean editable) {
        return new DiffSide(SideKind.ofCommit(commitId), path, editable);
    }

    /** A file of the working tree (outside the repository too); the user may edit it in the compare. */
    public static @NotNull DiffSide ofLocalFile(@NotNull Range path) {
        return new DiffSide(SideKind.WORKING_TREE, path, true);
    }

    public @NotNull SideKind getKind() {
        return kind;
    }

    public @NotNull Range getPath() {
        return path;
    }

    public boolean isEditable() {
        return editable;
    }

    @Override
    public String toString() {
        return path + " (" + kind + ")";
    }
}
