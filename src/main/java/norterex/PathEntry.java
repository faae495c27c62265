package norterex;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file path followed through a commit of the file history: its segments, the ids and modes of the objects along
 * the path (filled as {@link PathNode} reads them), whether it changed, and the entry it continues as in the next
 * newer commit (after a rename, under another path).
 */
final class PathEntry {

    @NotNull
    final String[] path;
    @NotNull
    final ObjectId[] ids;
    @NotNull
    final FileMode[] modes;
    @Nullable
    Boolean changed;
    @Nullable
    PathEntry successor;

    PathEntry(@NotNull String[] path) {
        this.path = path;
        this.ids = new ObjectId[path.length];
        this.modes = new FileMode[path.length];
    }
}
