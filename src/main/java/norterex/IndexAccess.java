/*
 * Wraps one read of a repository's index so callers can look up entries by path and stage, and
 * builds the index-over-HEAD tree lazily from that same read. read returns null for bare
 * repositories and turns read failures into unchecked exceptions. getEntry and getAnyStageEntry
 * search the entry list directly, while getTree builds the IndexTree once and caches it.
 */
package norterex;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The index of a repository as read at one moment: its entries by path and stage. */
public final class IndexAccess {
    private final @NotNull Repository repository;
    private final @NotNull DirCache dirCache;
    /**
     * Null until the first getTree call succeeds; a failed build leaves it null so the next call
     * tries again.
     */
    private @Nullable IndexTree tree;

    private IndexAccess(@NotNull Repository repository, @NotNull DirCache dirCache) {
        this.repository = repository;
        this.dirCache = dirCache;
    }

    /** Reads the index; {@code null} for a bare repository. */
    public static @Nullable IndexAccess read(@NotNull Repository repository) {
        if (repository.isBare()) {
            return null;
        }
        try {
            return new IndexAccess(repository, repository.readDirCache());
        } catch (IOException e) {
            throw new UncheckedIOException("Can't read the index of " + repository.getDirectory(), e);
        }
    }

    public @Nullable IndexEntry getEntry(@NotNull Range path, @NotNull Stage stage) {
        int index = dirCache.findEntry(path.getPath());
        if (index < 0) {
            return null;
        }
        // Entries are sorted by path, then stage, and findEntry gives the lowest stage, so the
        // scan walks a path's stages in order; for a conflict with stages 1, 2 and 3, asking for
        // stage 0 checks all three and stops at the next path.
        for (int i = index; i < dirCache.getEntryCount(); i++) {
            DirCacheEntry entry = dirCache.getEntry(i);
            if (!entry.getPathString().equals(path.getPath())) {
                break;
            }
            if (entry.getStage() == stage.getNumber()) {
                return toEntry(entry);
            }
        }
        return null;
    }

    /** The entry of the path at the lowest stage it has. */
    public @Nullable IndexEntry getAnyStageEntry(@NotNull Range path) {
        int index = dirCache.findEntry(path.getPath());
        return index >= 0 ? toEntry(dirCache.getEntry(index)) : null;
    }

    private static @Nullable IndexEntry toEntry(@NotNull DirCacheEntry entry) {
        PathKind mode = PathKind.fromMode(entry.getFileMode());
        return mode != null ? new IndexEntry(mode, IdConverter.toCommitId(entry.getObjectId())) : null;
    }

    /** The index laid over HEAD's tree, read once. */
    public synchronized @NotNull IndexTree getTree() {
        if (tree == null) {
            try {
                tree = IndexTree.build(repository, dirCache);
            } catch (IOException e) {
                throw new UncheckedIOException("Can't read HEAD of " + repository.getDirectory(), e);
            }
        }
        return tree;
    }

    /** All nodes of {@link #getTree()}. */
    public @NotNull IndexTree getEntries() {
        return getTree();
    }
}
