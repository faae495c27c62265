package norterex;

import java.io.IOException;

import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Finds the root trees of a repository's commits. */
public final class CommitTrees {
    private final Repository repository;

    public CommitTrees(@NotNull Repository repository) {
        this.repository = repository;
    }

    /** The root tree of the commit, null if the repository doesn't have the commit. */
    @Nullable
    public TreeRef lookup(@NotNull CommitId commitId) throws GitException2 {
        try (RevWalk walk = new RevWalk(repository)) {
            return new TreeRef(IdConverter.toCommitId(walk.parseCommit(IdConverter.toObjectId(commitId)).getTree()));
        }
        catch (MissingObjectException e) {
            return null;
        }
        catch (IOException e) {
            throw new GitException2("Can't read commit " + commitId.getHash() + ": " + e.getMessage(), e);
        }
    }
}
