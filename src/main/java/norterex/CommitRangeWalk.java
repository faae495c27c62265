/*
 * Collects start commits and commits to exclude, skipping nulls, then answers two questions over
 * them with a fresh JGit RevWalk each time: whether each excluded commit is reachable from an
 * included one, and which commits the range holds. Both check the cancel flag per step, throwing
 * CancelledException, and wrap read failures, including a missing commit, in GitException2.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The commits reachable from the included commits but not from the excluded ones (`git rev-list A ^B`). */
final class CommitRangeWalk {
    private final RepoConfig repo;
    private final List<CommitId> included = new ArrayList<>();
    private final List<CommitId> excluded = new ArrayList<>();

    private CommitRangeWalk(@NotNull RepoConfig repo) {
        this.repo = repo;
    }

    @NotNull
    static CommitRangeWalk create(@NotNull RepoConfig repo) {
        return new CommitRangeWalk(repo);
    }

    void include(@Nullable CommitId commit) {
        if (commit != null) {
            included.add(commit);
        }
    }

    void exclude(@Nullable CommitId commit) {
        if (commit != null) {
            excluded.add(commit);
        }
    }

    /** Whether every excluded commit is an ancestor of (or one of) the included ones: moving from them to these is a fast-forward. */
    boolean isFastForwardable(@NotNull CancelFlag cancel) throws GitException2 {
        try (RevWalk walk = new RevWalk(repo.getRepository())) {
            // With no excluded commits the loop is skipped and the answer is true; with excluded
            // commits but no included ones it is false.
            for (CommitId old : excluded) {
                boolean reached = false;
                for (CommitId tip : included) {
                    checkCancelled(cancel);
                    // isMergedInto leaves flags on the walk's commits, so the walk is reset before
                    // each pair is tested.
                    walk.reset();
                    if (walk.isMergedInto(walk.parseCommit(IdConverter.toObjectId(old)), walk.parseCommit(IdConverter.toObjectId(tip)))) {
                        reached = true;
                        break;
                    }
                }
                // One excluded commit that no included commit reaches is enough to answer false.
                if (!reached) {
                    return false;
                }
            }
            return true;
        }
        catch (IOException e) {
            throw new GitException2("Can't walk the commits of " + repo.getPath() + ": " + e.getMessage(), e);
        }
    }

    /** Adds the commits of the range (newest first) that pass {@code filter} to {@code result}, at most {@code limit} of them. */
    void collect(@NotNull List<CommitId> result, @Nullable Predicate<CommitId> filter, @Nullable Integer limit, @NotNull CancelFlag cancel) throws GitException2 {
        try (RevWalk walk = new RevWalk(repo.getRepository())) {
            for (CommitId tip : included) {
                // Walk starts are the included tips; marking excluded commits uninteresting hides
                // them and all their ancestors from the iteration.
                walk.markStart(walk.parseCommit(IdConverter.toObjectId(tip)));
            }
            for (CommitId old : excluded) {
                walk.markUninteresting(walk.parseCommit(IdConverter.toObjectId(old)));
            }
            int count = 0;
            for (RevCommit commit : walk) {
                checkCancelled(cancel);
                // The limit counts only commits that passed the filter and is checked before the
                // next commit, so a limit of 0 adds nothing and a limit of 2 stops at the first
                // commit after the second match.
                if (limit != null && count >= limit) {
                    break;
                }
                CommitId id = IdConverter.toCommitId(commit.getId());
                if (filter == null || filter.test(id)) {
                    result.add(id);
                    count++;
                }
            }
        }
        catch (IOException e) {
            throw new GitException2("Can't walk the commits of " + repo.getPath() + ": " + e.getMessage(), e);
        }
    }

    private static void checkCancelled(@NotNull CancelFlag cancel) {
        if (cancel.isCancelled()) {
            throw new CancelledException();
        }
    }
}
