package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A tracked path as a file log entry reports it: its path, its path in the parent (after a rename), its object and kind. */
public final class DiffItem {
    @NotNull
    private final Range path;
    @Nullable
    private final Range parentPath;
    @Nullable
    private final CommitId objectId;
    @Nullable
    private final PathKind kind;

    public DiffItem(@NotNull Range path, @Nullable Range parentPath, @Nullable CommitId objectId, @Nullable PathKind kind) {
        this.path = path;
        this.parentPath = parentPath;
        this.objectId = objectId;
        this.kind = kind;
    }

    @NotNull
    public Range getPath() {
        return path;
    }

    /** The path in the parent commit, or null when the history of the path ends here. */
    @Nullable
    public Range getParentPath() {
        return parentPath;
    }

    /** The blob (or tree) id, or null when the path does not exist in the commit. */
    @Nullable
    public CommitId getObjectId() {
        return objectId;
    }

    @Nullable
    public PathKind getKind() {
        return kind;
    }

    @Override
    public String toString() {
        return path + (parentPath != null && !parentPath.equals(path) ? " <- " + parentPath : "");
    }
}
