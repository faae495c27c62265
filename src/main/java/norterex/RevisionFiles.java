package norterex;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Writes the content a file has on one side (a commit, the Index or the working tree) to a temporary file. */
final class RevisionFiles {
    private RevisionFiles() {
    }

    /**
     * @param readOnly     makes the written file read-only (it is a snapshot, not the file to edit)
     * @param directory    where to write it; null for the system's temporary directory
     * @param deleteOnExit deletes the file when the program ends
     * @param keepName     names the file exactly like the original (else the name gets a unique prefix)
     */
    @NotNull
    static Path materialize(@NotNull Range path, @NotNull SideKind side, boolean readOnly, @NotNull RepoContext4 context,
                            @Nullable Path directory, boolean deleteOnExit, boolean keepName) throws GitException2 {
        Repository repository = context.getRepoConfig().getRepository();
        try {
            Path dir = directory != null ? directory : Files.createTempDirectory("norterex-");
            Path file = keepName ? dir.resolve(path.getName()) : Files.createTempFile(dir, "", "-" + path.getName());
            CommitId commitId = side.getCommitId();
            if (side == SideKind.WORKING_TREE) {
                Files.copy(Range.toPath(context.getPath(), path), file, StandardCopyOption.REPLACE_EXISTING);
            } else {
                ObjectId blob = commitId != null ? findInCommit(repository, commitId, path) : findInIndex(repository, path);
                if (blob == null) {
                    throw new GitException2("'" + path + "' does not exist in " + side + ".");
                }
                try (OutputStream out = Files.newOutputStream(file)) {
                    repository.open(blob).copyTo(out);
                }
            }
            if (readOnly) {
                file.toFile().setReadOnly();
            }
            if (deleteOnExit) {
                file.toFile().deleteOnExit();
            }
            return file;
        } catch (IOException e) {
            throw new GitException2("Could not read '" + path + "' of " + side + ".", e);
        }
    }

    @Nullable
    private static ObjectId findInCommit(@NotNull Repository repository, @NotNull CommitId commitId, @NotNull Range path) throws IOException {
        try (RevWalk walk = new RevWalk(repository)) {
            TreeWalk tree = TreeWalk.forPath(repository, path.getPath(), walk.parseCommit(ObjectId.fromString(commitId.getHash())).getTree());
            return tree != null ? tree.getObjectId(0) : null;
        }
    }

    @Nullable
    private static ObjectId findInIndex(@NotNull Repository repository, @NotNull Range path) throws IOException {
        DirCacheEntry entry = repository.readDirCache().getEntry(path.getPath());
        return entry != null ? entry.getObjectId() : null;
    }
}
