/*
 * Finds the merge base of two commits with a JGit RevWalk filtered to merge bases. A missing
 * object gives null, and any other read failure is rethrown as GitException2 with both hashes in
 * the message.
 */
package norterex;

import java.io.IOException;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.revwalk.filter.RevFilter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The best common ancestor of two commits. */
final class MergeBase {
    private MergeBase() {
    }

    /** Null when the commits have no common ancestor, one is missing, or the search was cancelled. */
    @Nullable
    static CommitId find(@NotNull CommitId first, @NotNull CommitId second, @NotNull Repository repository, @NotNull CancelFlag cancel) throws GitException2 {
        // Equal ids are their own merge base, so no walk is started.
        if (first.equals(second)) {
            return first;
        }
        try (RevWalk walk = new RevWalk(repository)) {
            walk.setRevFilter(RevFilter.MERGE_BASE);
            walk.markStart(walk.parseCommit(IdConverter.toObjectId(first)));
            walk.markStart(walk.parseCommit(IdConverter.toObjectId(second)));
            // Cancellation is checked once, after both start commits are parsed, and a cancelled
            // search yields null. Only the first result of the walk is taken as the base.
            RevCommit base = cancel.isCancelled() ? null : walk.next();
            return base != null ? new CommitId(base.getName()) : null;
        } catch (org.eclipse.jgit.errors.MissingObjectException e) {
            return null;
        } catch (IOException e) {
            throw new GitException2("Can't find the merge base of " + first.getHash() + " and " + second.getHash() + ": " + e.getMessage(), e);
        }
    }
}
