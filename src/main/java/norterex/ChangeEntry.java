/*
 * Immutable description of one file change given to rename detection: both paths, change kind, an
 * optional object id, size and last-modified time. fromStatus reads the id, size and time from
 * entry data and accepts only added, removed and missing; of takes size and time directly and
 * leaves the id null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChangeEntry {

    public static ChangeEntry fromStatus(@NotNull Range fromPath, @NotNull Range toPath, @NotNull ChangeType type, @NotNull EntryData info) {
        // Untracked changes are rejected here; they must be built with of.
        Check.check(type == ChangeType.added || type == ChangeType.removed || type == ChangeType.missing);

        // Removed changes request the object id with false, added and missing ones with true.
        CommitId objectId = info.getObjectId(type != ChangeType.removed);
        return new ChangeEntry(fromPath, toPath, type, objectId, info.getSize(), info.getLastModified());
    }

    public static ChangeEntry of(@NotNull Range fromPath, @NotNull Range toPath, @NotNull ChangeType type, long size, long lastModified) {
        return new ChangeEntry(fromPath, toPath, type, null, size, lastModified);
    }

    private final Range        fromPath;
    private final Range        toPath;
    private final ChangeType   type;
    private final CommitId objectId;
    private final long                 size;
    private final long                 lastModified;

    private ChangeEntry(@NotNull Range fromPath, @NotNull Range toPath, @NotNull ChangeType type,
                        @Nullable CommitId objectId, long size, long lastModified) {
        this.fromPath = fromPath;
        this.toPath = toPath;
        this.type = type;
        this.objectId = objectId;
        this.size = size;
        this.lastModified = lastModified;
    }

    public @NotNull Range getFromPath() {
        return fromPath;
    }

    public @NotNull Range getToPath() {
        return toPath;
    }

    public @NotNull ChangeType getType() {
        return type;
    }

    /**
     * Null when the entry was built through of.
     */
    public @Nullable CommitId getObjectId() {
        return objectId;
    }

    public long getSize() {
        return size;
    }

    public long getLastModified() {
        return lastModified;
    }
}
