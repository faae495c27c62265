/*
 * Stores new contents of a file as its Index version without touching the working tree. The
 * contents are written as a blob, then the Index entry for the file's repository-relative path is
 * locked, pointed at that blob and committed.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Instant;

import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheEditor;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectInserter;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;

/** Writes edited lines as the Index version of a file: a new blob, and the Index entry pointing at it. */
final class LineWriter {
    private LineWriter() {
    }

    static void write(@NotNull Path file, @NotNull LineWriteRequest request, @NotNull RepoContext4 repoContext, @NotNull ProgressMonitor3 monitor) throws GitException2 {
        // Index paths are relative to the repository root and use '/' separators on every
        // platform.
        String path = PathUtils.toPathString(repoContext.getPath().relativize(file)).replace('\\', '/');
        byte[] contents = request.toBytes();
        Repository repository = repoContext.getRepoConfig().getRepository();
        try {
            ObjectId blob;
            // The blob is inserted and flushed before the Index is locked, so the entry never
            // points at an object that has not been written yet.
            try (ObjectInserter inserter = repository.newObjectInserter()) {
                blob = inserter.insert(Constants.OBJ_BLOB, contents);
                inserter.flush();
            }
            DirCache index = repository.lockDirCache();
            try {
                DirCacheEditor editor = index.editor();
                editor.add(new DirCacheEditor.PathEdit(path) {
                    @Override
                    public void apply(DirCacheEntry entry) {
                        // A raw mode of 0 means the path had no entry yet, so it is added as a
                        // regular file; an existing entry keeps its mode.
                        if (entry.getRawMode() == 0) {
                            entry.setFileMode(FileMode.REGULAR_FILE);
                        }
                        entry.setObjectId(blob);
                        entry.setLength(contents.length);
                        // no stat data of the working-tree file: git compares the file with the new blob again
                        entry.setLastModified(Instant.EPOCH);
                    }
                });
                editor.commit();
            }
            finally {
                // Unlocking in finally releases the Index lock even when committing the edit
                // fails.
                index.unlock();
            }
        }
        catch (IOException e) {
            // Any IO failure while inserting the blob, locking the Index or committing the edit is
            // reported with the path.
            throw new GitException2("Could not save the Index version of '" + path + "': " + e.getMessage(), e);
        }
    }
}
