package norterex;

import java.io.IOException;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Ancestry of commits in a repository's history.
 */
final class Ancestry {

    private Ancestry() {
    }

    /** The commit a branch, tag or commit names, or null if it does not exist. */
    @Nullable
    static ObjectId resolve(@NotNull Repository repository, @NotNull Branch ref) throws GitException2 {
        try {
            return repository.resolve(ref.getName() + "^{commit}");
        } catch (IOException e) {
            throw new GitException2("Can't resolve '" + ref.getName() + "'.", e);
        }
    }

    /** The first parent of the commit, null for a root commit. */
    @Nullable
    static CommitId firstParent(@NotNull RepoConfig repo, @NotNull CommitId commit) {
        try (RevWalk walk = new RevWalk(repo.getRepository())) {
            RevCommit parsed = walk.parseCommit(ObjectId.fromString(commit.getHash()));
            return parsed.getParentCount() > 0 ? new CommitId(parsed.getParent(0).name()) : null;
        } catch (IOException e) {
            throw new ConfigException("Cannot read commit " + commit + " of " + repo.getPath() + ": " + e.getMessage(), e);
        }
    }

    /** Whether {@code ancestor} is {@code descendant} or reachable from it through parents. */
    static boolean isAncestor(@NotNull Branch descendant, @NotNull Branch ancestor, @NotNull RepoConfig repo, @NotNull CancelFlag cancel) throws GitException2 {
        Repository repository = repo.getRepository();
        ObjectId from = resolve(repository, descendant);
        ObjectId target = resolve(repository, ancestor);
        if (from == null || target == null || cancel.isCancelled()) {
            return false;
        }
        try (RevWalk walk = new RevWalk(repository)) {
            return walk.isMergedInto(walk.parseCommit(target), walk.parseCommit(from));
        } catch (IOException e) {
            throw new GitException2("Can't read the history of " + repo.getPath() + ".", e);
        }
    }
}
