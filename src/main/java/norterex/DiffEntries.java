package norterex;

import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.lib.AbbreviatedObjectId;
import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.FileMode;
import org.jetbrains.annotations.NotNull;

/**
 * Added and deleted files as JGit diff entries, for rename detection on files that are not in a tree (JGit keeps its own
 * {@code DiffEntry.add/delete} package-private, and its jar is signed, so nothing can be placed in its package).
 */
final class DiffEntries {
    /** Files above this size take no part in content rename detection (JGit's default big-file threshold, 50 MiB). */
    private static final int FILE_SIZE_LIMIT = org.eclipse.jgit.storage.pack.PackConfig.DEFAULT_BIG_FILE_THRESHOLD;

    private DiffEntries() {
    }

    public static @NotNull DiffEntry add(@NotNull String path, @NotNull AnyObjectId id) {
        return new Entry(DiffEntry.ChangeType.ADD, DEV_NULL, path, id);
    }

    public static @NotNull DiffEntry delete(@NotNull String path, @NotNull AnyObjectId id) {
        return new Entry(DiffEntry.ChangeType.DELETE, path, DEV_NULL, id);
    }

    public static int getFileSizeLimit() {
        return FILE_SIZE_LIMIT;
    }

    private static final String DEV_NULL = DiffEntry.DEV_NULL;

    private static final class Entry extends DiffEntry {
        Entry(@NotNull ChangeType type, @NotNull String oldPath, @NotNull String newPath, @NotNull AnyObjectId id) {
            this.changeType = type;
            this.oldPath = oldPath;
            this.newPath = newPath;
            AbbreviatedObjectId present = AbbreviatedObjectId.fromObjectId(id);
            AbbreviatedObjectId absent = AbbreviatedObjectId.fromObjectId(org.eclipse.jgit.lib.ObjectId.zeroId());
            boolean added = type == ChangeType.ADD;
            this.oldId = added ? absent : present;
            this.newId = added ? present : absent;
            this.oldMode = added ? FileMode.MISSING : FileMode.REGULAR_FILE;
            this.newMode = added ? FileMode.REGULAR_FILE : FileMode.MISSING;
        }
    }
}
