/*
 * Decides whether one branch's commit is an ancestor of another's: both refs are resolved through
 * RepoConfig, then a JGit RevWalk tests reachability between the two commits.
 */
package norterex;

import java.io.IOException;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;

/** How two branches relate in the commit graph. */
final class BranchRelations {
    private BranchRelations() {
    }

    /** Whether {@code ancestor}'s commit is reachable from {@code descendant}'s (false when either does not exist). */
    static boolean isAncestor(@NotNull BranchName ancestor, @NotNull BranchName descendant, @NotNull RepoConfig config, @NotNull CancelFlag cancelFlag)
            throws GitException2 {
        CommitId ancestorId = config.resolveCommit(ancestor);
        CommitId descendantId = config.resolveCommit(descendant);
        // A ref that resolves to no commit gives false rather than an error, before any walk
        // starts.
        if (ancestorId == null || descendantId == null) {
            return false;
        }
        if (cancelFlag.isCancelled()) {
            throw new AuthException();
        }
        Repository repository = config.getRepository();
        // The walk is closed by try-with-resources; isMergedInto is also true when both refs name
        // the same commit.
        try (RevWalk walk = new RevWalk(repository)) {
            return walk.isMergedInto(walk.parseCommit(ObjectId.fromString(ancestorId.getHash())), walk.parseCommit(ObjectId.fromString(descendantId.getHash())));
        } catch (IOException e) {
            throw new GitException2(e);
        }
    }
}
