/*
 * Computes eagerly, in filter, which accepted refs reach each given commit, using one JGit RevWalk
 * for all checks, and keeps the answers in a map that getFor reads later. Every commit is checked
 * against every tip of the graph and every branch ref on it, so the work grows with commits × tips
 * × refs, and a cancel check runs once per tip. getFor answers EMPTY for a commit that was never
 * passed in.
 */
package norterex;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;

/** One run of a Log branch filter over commits: for each commit, the filter's refs that have it in their history. */
public final class RefFilterFactory {
    private final Map<CommitId, RefFilterResult> results;

    private RefFilterFactory(@NotNull Map<CommitId, RefFilterResult> results) {
        this.results = results;
    }

    /**
     * @param graph the commit → refs graph of the repository; refs the filter does not accept are left out
     * @param cache the repository's commits; refs on commits the repository lacks are left out
     */
    @NotNull
    public static RefFilterFactory filter(@NotNull Collection commits, @NotNull CommitGraph graph, @NotNull Repository repository, @NotNull CommitCache cache,
                                          @NotNull RefSets refSets, @NotNull RefFilterOptions options, @NotNull ProgressMonitor2 monitor) {
        Map<CommitId, RefFilterResult> results = new HashMap<>();
        try (RevWalk walk = new RevWalk(repository)) {
            // With allParents off, reachability is judged along first parents only.
            walk.setFirstParent(!options.isAllParents());
            for (Object item : commits) {
                CommitId commitId = (CommitId)item;
                // A commit the cache lacks gets EMPTY without being parsed.
                if (cache.getCommit(commitId) == null) {
                    results.put(commitId, RefFilterResult.EMPTY);
                    continue;
                }
                RevCommit commit = walk.parseCommit(IdConverter.toObjectId(commitId));
                Set<BranchName> refs = new LinkedHashSet<>();
                // Labelled so the first-match option can leave both loops at once and end the
                // search for this commit.
                tips:
                for (Object tip : graph.getCommits()) {
                    monitor.checkCancelled();
                    // Tips whose commit the cache lacks are skipped before any parse.
                    if (cache.getCommit((CommitId)tip) == null) {
                        continue;
                    }
                    for (Object ref : graph.getRefs(tip)) {
                        if (!(ref instanceof BranchName) || !refSets.accepts((BranchName)ref)) {
                            continue;
                        }
                        // isMergedInto is true when the commit is the tip itself or reachable from
                        // it.
                        if (walk.isMergedInto(commit, walk.parseCommit(IdConverter.toObjectId((CommitId)tip)))) {
                            refs.add((BranchName)ref);
                            if (options.isFirstMatchOnly()) {
                                break tips;
                            }
                        }
                    }
                }
                // Commits without matches share the EMPTY instance; the LinkedHashSet keeps refs
                // in the order the graph listed them.
                results.put(commitId, refs.isEmpty() ? RefFilterResult.EMPTY : new RefFilterResult(refs));
            }
        } catch (IOException e) {
            throw new LogRuntimeException("Cannot filter the commits of " + repository.getDirectory() + ": " + e.getMessage());
        } catch (AuthException e) {
            throw new LogRuntimeException("Cancelled.");
        }
        return new RefFilterFactory(results);
    }

    @NotNull
    public RefFilterFactory getResult() {
        return this;
    }

    @NotNull
    public RefFilterResult getFor(@NotNull CommitId commitId) {
        RefFilterResult result = results.get(commitId);
        return result != null ? result : RefFilterResult.EMPTY;
    }
}
