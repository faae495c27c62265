/*
 * Compares the tree of the commit HEAD points to with the split commit's tree and writes the
 * answer into the shared allApplied flag. A cancelled run leaves the flag as it was. A HEAD that
 * cannot be resolved counts as not all applied.
 */
package norterex;

import java.io.IOException;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;

/**
 * Finds out whether all changes of the commit being split are committed: HEAD's tree equals the commit's tree.
 */
final class SplitCommitDetailsHandler {

    private final BoolFlag allApplied;
    private final CancelFlag cancel;

    SplitCommitDetailsHandler(@NotNull RebaseContinueFlow flow, @NotNull BoolFlag allApplied, @NotNull CancelFlag cancel) {
        this.allApplied = allApplied;
        this.cancel = cancel;
    }

    void handle(@NotNull Repository repository, @NotNull RevCommit splitCommit) throws IOException {
        if (cancel.isCancelled()) {
            return;
        }
        // The ^{commit} suffix peels HEAD to a commit, so a HEAD that resolves to no commit gives
        // null.
        ObjectId head = repository.resolve("HEAD^{commit}");
        if (head == null) {
            allApplied.set(false);
            return;
        }
        try (RevWalk walk = new RevWalk(repository)) {
            // Equal tree ids mean identical snapshots, whatever the commits' messages or parents
            // are.
            allApplied.set(walk.parseCommit(head).getTree().equals(splitCommit.getTree()));
        }
    }
}
