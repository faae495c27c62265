/*
 * Decides whether a commit is already published by testing each remote-tracking ref for containing
 * it. A cancelled check reports false, and read errors become a GitException2.
 */
package norterex;

import java.io.IOException;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;

/**
 * Tells whether amending the HEAD commit rewrites published history: whether a remote-tracking branch contains it.
 */
public final class AmendSupport {

    public boolean isPushed(@NotNull Repository repository, @NotNull ObjectId commit, @NotNull CancelFlag cancel) throws GitException2 {
        try (RevWalk walk = new RevWalk(repository)) {
            RevCommit head = walk.parseCommit(commit);
            // Refs under refs/remotes/ are tested in turn; the first whose commit has the given
            // commit as ancestor answers true.
            for (Ref ref : repository.getRefDatabase().getRefsByPrefix(Constants.R_REMOTES)) {
                // Cancelling reports not pushed, so no warning follows.
                if (cancel.isCancelled()) {
                    return false;
                }
                ObjectId target = ref.getObjectId();
                // Symbolic refs such as origin/HEAD and refs without an id are skipped.
                if (target != null && !ref.isSymbolic() && walk.isMergedInto(head, walk.parseCommit(target))) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            throw new GitException2("Can't read the remote branches.", e);
        }
    }
}
