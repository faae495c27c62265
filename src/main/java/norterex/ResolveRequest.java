/*
 * Lists the commits reachable from a tip commit but not from a head commit, in the order a JGit
 * RevWalk yields them, keeping only those a filter accepts. Callers set the head and the tip
 * through the setters before calling collect. Without a tip nothing is listed, and without a head
 * every ancestor of the tip is listed.
 */
package norterex;

import java.io.IOException;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// the commits of a repository that are reachable from a tip but not from a head (what a push sends)
public final class ResolveRequest {
    @NotNull
    private final RepoConfig repo;
    @Nullable
    private CommitId head;
    @Nullable
    private CommitId tip;

    private ResolveRequest(@NotNull RepoConfig repo) {
        this.repo = repo;
    }

    @NotNull
    public static ResolveRequest forRepo(@NotNull RepoConfig repo) {
        return new ResolveRequest(repo);
    }

    public void setHead(@Nullable CommitId head) {
        this.head = head;
    }

    public void setTip(@Nullable CommitId tip) {
        this.tip = tip;
    }

    // adds the commits (newest first) the filter accepts (null: all) to the list
    public void collect(@Nullable Predicate<CommitId> filter, @NotNull List commits, @Nullable ProgressMonitor2 monitor, @NotNull CancelFlag cancel) {
        // Without a tip there is no range to walk, so the list is left unchanged.
        if (tip == null) {
            return;
        }
        try (RevWalk walk = new RevWalk(repo.getRepository())) {
            walk.markStart(walk.parseCommit(ObjectId.fromString(tip.getHash())));
            // Without a head nothing is marked uninteresting, so the walk runs down to the root
            // commits.
            if (head != null) {
                walk.markUninteresting(walk.parseCommit(ObjectId.fromString(head.getHash())));
            }
            for (RevCommit commit : walk) {
                // Cancelling returns quietly and leaves the commits found so far in the list.
                if (cancel.isCancelled()) {
                    return;
                }
                CommitId id = new CommitId(commit.getName());
                if (filter == null || filter.test(id)) {
                    commits.add(id);
                }
            }
        }
        catch (IOException e) {
            // A JGit IOException, such as a hash missing from the object database, is rethrown as
            // the unchecked ConfigException.
            throw new ConfigException("Cannot list the commits of " + repo.getPath() + ": " + e.getMessage(), e);
        }
    }
}
