package norterex;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A path tracked by the file log at one commit: its segments, and (filled as they are read) the object id and mode of
 * each segment in the commit's tree.
 */
final class PathEntry {
    @NotNull
    final String[] path;
    @NotNull
    final ObjectId[] ids;
    @NotNull
    final FileMode[] modes;
    /** Whether the path changed in this commit; null until known. */
    @Nullable
    Boolean changed;
    /** The entry of the same file in the parent (after a rename under its old path). */
    @Nullable
    PathEntry successor;

    PathEntry(@NotNull String[] path) {
        this.path = path;
        this.ids = new ObjectId[path.length];
        this.modes = new FileMode[path.length];
    }
}
