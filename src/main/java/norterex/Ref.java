package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A file the status scan reports: its path in HEAD/index and on disk, its index state, working-tree state and stat data. */
public final class Ref {
    private final @NotNull Range headPath;
    private final @NotNull Range worktreePath;
    private final boolean exists;
    private final boolean hasUntrackedParent;
    private final @Nullable EntryData entryData;
    private final @NotNull StatusFlags flags;
    private final @NotNull CachedState lfsState;
    private final boolean lockable;
    private final long size;
    private final long lastModified;

    /**
     * @param hasUntrackedParent other index entries of the same name were met elsewhere (a rename across directories)
     * @param lastModified       in milliseconds; 0 for a file that is not on disk
     */
    public Ref(@NotNull Range headPath, @NotNull Range worktreePath, boolean exists, boolean hasUntrackedParent, @Nullable EntryData entryData,
               @NotNull StatusFlags flags, @NotNull CachedState lfsState, boolean lockable, long size, long lastModified) {
        this.headPath = headPath;
        this.worktreePath = worktreePath;
        this.exists = exists;
        this.hasUntrackedParent = hasUntrackedParent;
        this.entryData = entryData;
        this.flags = flags;
        this.lfsState = lfsState;
        this.lockable = lockable;
        this.size = size;
        this.lastModified = lastModified;
    }

    public @NotNull Range getHeadPath() {
        return headPath;
    }

    public @NotNull Range getWorktreePath() {
        return worktreePath;
    }

    public boolean exists() {
        return exists;
    }

    public boolean hasUntrackedParent() {
        return hasUntrackedParent;
    }

    /** The index side; {@code null} for an untracked or ignored file. */
    public @Nullable EntryData getEntryData() {
        return entryData;
    }

    public @NotNull StatusFlags getFlags() {
        return flags;
    }

    public @NotNull CachedState getLfsState() {
        return lfsState;
    }

    public boolean isLockable() {
        return lockable;
    }

    public long getSize() {
        return size;
    }

    public long getLastModified() {
        return lastModified;
    }

    @Override
    public String toString() {
        return flags.getKind().getCode() + "" + (entryData != null ? entryData.getType().getCode() : ' ') + " " + worktreePath
                + (headPath.equals(worktreePath) ? "" : " [" + headPath + "]");
    }
}
