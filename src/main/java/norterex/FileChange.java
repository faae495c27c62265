package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A changed file as shown in the Files views: its path and side after the change, and where it came from. */
public class FileChange {
    private final @NotNull Range path;
    private final @NotNull Side2 side;
    private final @Nullable Range oldPath;
    private final @Nullable Side2 oldSide;
    private final @NotNull ChangeKind changeKind;
    private final @Nullable PathKind type;
    private final @Nullable ResetMode resetMode;
    private final @Nullable ObjectKind objectKind;
    private final @Nullable EntryType entryType;
    private final @Nullable CommitRef2 commitRef;
    private final boolean sameCommit;
    private final @NotNull RefKeyPath contentsKey;
    private @Nullable FileChangeType changeType;

    /**
     * @param resetMode for the working-tree side: {@code index} for the Index version, otherwise the working-tree file
     * @param objectKind working-tree state, {@code entryType} index state (both {@code null} for commit changes)
     * @param commitRef the commit that last changed an unchanged file
     * @param sameCommit whether the old side is the parent of {@code side}
     */
    public FileChange(@NotNull Range path, @NotNull Side2 side, @Nullable Range oldPath, @Nullable Side2 oldSide,
                      @NotNull ChangeKind changeKind, @Nullable PathKind type, @Nullable ResetMode resetMode,
                      @Nullable ObjectKind objectKind, @Nullable EntryType entryType, @Nullable CommitRef2 commitRef,
                      boolean sameCommit, @NotNull RefKeyPath contentsKey) {
        this.path = path;
        this.side = side;
        this.oldPath = oldPath;
        this.oldSide = oldSide;
        this.changeKind = changeKind;
        this.type = type;
        this.resetMode = resetMode;
        this.objectKind = objectKind;
        this.entryType = entryType;
        this.commitRef = commitRef;
        this.sameCommit = sameCommit;
        this.contentsKey = contentsKey;
    }

    /** The path and side of the file's previous state, if that is a commit. */
    public static @Nullable ConfirmActionPair<Range, Side2> findPrevious(@NotNull FileChange change) {
        if (change.oldPath == null || !(change.oldSide instanceof RevisionSide)) {
            return null;
        }
        return new ConfirmActionPair<>(change.oldPath, change.oldSide);
    }

    public @NotNull Range getPath() {
        return path;
    }

    public @NotNull Side2 getSide() {
        return side;
    }

    public @Nullable Range getOldPath() {
        return oldPath;
    }

    public @Nullable Side2 getOldSide() {
        return oldSide;
    }

    /** The path the file had before the change (also when the old side is the working tree or index). */
    public @Nullable Range getBase() {
        return oldPath;
    }

    public @Nullable ChangeSide getPrevious() {
        return oldPath != null && oldSide != null ? new ChangeSide(oldPath, oldSide) : null;
    }

    public @NotNull ChangeKind getChangeKind() {
        return changeKind;
    }

    /** The Files view's kind of change where the change kind does not tell it (copied, mode-modified), else null. */
    public @Nullable FileChangeType getChangeType() {
        return changeType;
    }

    public @NotNull FileChange withChangeType(@Nullable FileChangeType changeType) {
        this.changeType = changeType;
        return this;
    }

    public @Nullable PathKind getType() {
        return type;
    }

    public @NotNull TreeEntryKind getEntryKind() {
        return type != null ? TreeEntryKind.of(type) : TreeEntryKind.FILE;
    }

    public @Nullable ResetMode getResetMode() {
        return resetMode;
    }

    public @Nullable ObjectKind getObjectKind() {
        return objectKind;
    }

    public @Nullable EntryType getEntryType() {
        return entryType;
    }

    public @Nullable CommitRef2 getCommitRef() {
        return commitRef;
    }

    public boolean isSameCommit() {
        return sameCommit;
    }

    public @NotNull RefKeyPath getContentsKey() {
        return contentsKey;
    }

    @Override
    public String toString() {
        return changeKind + " " + path + " (" + side + ")";
    }
}
