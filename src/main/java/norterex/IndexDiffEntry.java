package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** One path of a commit-against-index comparison. */
public final class IndexDiffEntry {
    private final @NotNull Range path;
    private final @Nullable EntryKind kind;
    private final int stages;
    private final @NotNull ChangeType3 changeType;
    private final @Nullable CommitId oldId;
    private final @Nullable CommitId newId;
    private final @Nullable PathKind oldMode;
    private final @Nullable PathKind newMode;

    /** @param stages the index stages present for the path, as bit mask (bit n for stage n; 0 if not in the index) */
    public IndexDiffEntry(@NotNull Range path, @Nullable EntryKind kind, int stages, @NotNull ChangeType3 changeType,
                          @Nullable CommitId oldId, @Nullable CommitId newId, @Nullable PathKind oldMode, @Nullable PathKind newMode) {
        this.path = path;
        this.kind = kind;
        this.stages = stages;
        this.changeType = changeType;
        this.oldId = oldId;
        this.newId = newId;
        this.oldMode = oldMode;
        this.newMode = newMode;
    }

    public @NotNull Range getPath() {
        return path;
    }

    /** {@code null} for entries that are neither files nor submodules. */
    public @Nullable EntryKind getKind() {
        return kind;
    }

    public int getStages() {
        return stages;
    }

    public @NotNull ChangeType3 getChangeType() {
        return changeType;
    }

    public @Nullable CommitId getOldId() {
        return oldId;
    }

    public @Nullable CommitId getNewId() {
        return newId;
    }

    public @Nullable PathKind getOldMode() {
        return oldMode;
    }

    public @Nullable PathKind getNewMode() {
        return newMode;
    }

    @Override
    public String toString() {
        return changeType + " " + path;
    }
}
