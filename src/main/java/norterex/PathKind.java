/*
 * Classifies a JGit file mode first by the object type it points to, then, for blobs, by the exact
 * mode.
 */
package norterex;

import org.eclipse.jgit.lib.FileMode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Kind of a git tree or index entry, after its file mode. */
public enum PathKind {
    REGULAR_FILE,
    EXECUTABLE_FILE,
    SYMLINK,
    GITLINK,
    TREE;

    public static @Nullable PathKind fromMode(@NotNull FileMode mode) {
        switch (mode.getObjectType()) {
            case org.eclipse.jgit.lib.Constants.OBJ_TREE:
                return TREE;
            case org.eclipse.jgit.lib.Constants.OBJ_COMMIT:
                return GITLINK;
            case org.eclipse.jgit.lib.Constants.OBJ_BLOB:
                // Symlinks and executables are blobs too, so they are checked before the
                // regular-file fallback.
                if (FileMode.SYMLINK.equals(mode)) {
                    return SYMLINK;
                }
                return FileMode.EXECUTABLE_FILE.equals(mode) ? EXECUTABLE_FILE : REGULAR_FILE;
            // Any other object type gives null, which callers must handle.
            default:
                return null;
        }
    }

    public static @Nullable PathKind of(@NotNull FileMode mode) {
        return fromMode(mode);
    }
}
