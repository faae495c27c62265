package norterex;

import org.jetbrains.annotations.NotNull;

/** An entry of the index: the file's mode and blob (for a submodule: commit) id. */
public final class IndexEntry {
    private final @NotNull PathKind mode;
    private final @NotNull CommitId objectId;

    public IndexEntry(@NotNull PathKind mode, @NotNull CommitId objectId) {
        this.mode = mode;
        this.objectId = objectId;
    }

    public @NotNull PathKind getMode() {
        return mode;
    }

    public @NotNull CommitId getObjectId() {
        return objectId;
    }
}
