package norterex;

import java.io.IOException;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The entry of one path in the trees of some commits (tree n is commit n). */
public final class TreeLookup {
    private final @Nullable CommitId[] ids;
    private final @Nullable PathKind[] modes;

    private TreeLookup(@Nullable CommitId[] ids, @Nullable PathKind[] modes) {
        this.ids = ids;
        this.modes = modes;
    }

    /** Looks the path up in the trees of the commits. */
    public static @NotNull TreeLookup find(@NotNull Repository repository, @NotNull Range path, @NotNull CommitId... commitIds) throws GitException2 {
        CommitId[] ids = new CommitId[commitIds.length];
        PathKind[] modes = new PathKind[commitIds.length];
        try (ObjectReader reader = repository.newObjectReader(); RevWalk revWalk = new RevWalk(reader)) {
            for (int i = 0; i < commitIds.length; i++) {
                ObjectId tree = revWalk.parseTree(IdConverter.toObjectId(commitIds[i]));
                try (TreeWalk walk = TreeWalk.forPath(reader, path.getPath(), tree)) {
                    if (walk != null) {
                        FileMode mode = walk.getFileMode(0);
                        ids[i] = IdConverter.toCommitId(walk.getObjectId(0));
                        modes[i] = PathKind.fromMode(mode);
                    }
                }
            }
        } catch (IOException e) {
            throw new GitException2("Can't read " + path + " of " + java.util.Arrays.toString(commitIds), e);
        }
        return new TreeLookup(ids, modes);
    }

    /** The id of the path in tree {@code index}, {@code null} if it is not there. */
    public @Nullable CommitId getEntry(int index) {
        return ids[index];
    }

    public @Nullable PathKind getMode(int index) {
        return modes[index];
    }
}
