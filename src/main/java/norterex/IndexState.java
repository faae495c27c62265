package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheTree;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The state of a repository's index: the tree it holds (when known) and the index file it was read from. */
public final class IndexState {
    private static final Logger log = LoggerFactory.getLogger("norterex.index");

    @Nullable
    private final String treeRef;
    @Nullable
    private final Path indexFile;
    private final long lastModified;
    private final long size;

    /** The index as filled from that revision. */
    public IndexState(@NotNull IndexSource source) {
        this(source.getRef(), null, 0, 0);
    }

    private IndexState(@Nullable String treeRef, @Nullable Path indexFile, long lastModified, long size) {
        this.treeRef = treeRef;
        this.indexFile = indexFile;
        this.lastModified = lastModified;
        this.size = size;
    }

    /** Reads the repository's index file; an index that can't be read gives a state without tree. */
    @NotNull
    public static IndexState read(@NotNull RepoSource repository, @NotNull ProgressMonitor2 monitor) {
        Path file = repository.indexFile();
        monitor.setText("Reading index " + file);
        try {
            long lastModified = Files.exists(file) ? Files.getLastModifiedTime(file).toMillis() : 0;
            long size = Files.exists(file) ? Files.size(file) : 0;
            DirCache dirCache = DirCache.read(file.toFile(), FS.DETECTED);
            DirCacheTree cacheTree = dirCache.getCacheTree(false);
            String treeRef = cacheTree != null && cacheTree.isValid() ? cacheTree.getObjectId().name() : null;
            return new IndexState(treeRef, file, lastModified, size);
        } catch (IOException e) {
            log.warn("Could not read index " + file + ": " + e.getMessage());
            return new IndexState(null, file, -1, -1);
        }
    }

    /** Whether the index file is still the one this state was read from. */
    public static boolean isUpToDate(@NotNull IndexState state, @NotNull RepoSource repository) {
        Path file = repository.indexFile();
        if (!file.equals(state.indexFile)) {
            return false;
        }
        try {
            long lastModified = Files.exists(file) ? Files.getLastModifiedTime(file).toMillis() : 0;
            long size = Files.exists(file) ? Files.size(file) : 0;
            return lastModified == state.lastModified && size == state.size;
        } catch (IOException e) {
            return false;
        }
    }

    /** Whether the state names the tree the index holds. */
    public boolean isValid() {
        return treeRef != null;
    }

    /** The revision or tree id the index holds. */
    @Nullable
    public String getTreeRef() {
        return treeRef;
    }
}
