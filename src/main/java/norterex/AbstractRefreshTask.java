package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;

/**
 * A refresh of a {@link RefreshState}; at most one runs for a state at a time.
 */
public abstract class AbstractRefreshTask implements RefreshTask {
    private final RefreshState state;
    private final TaskExecutor executor;
    private boolean finished;

    protected AbstractRefreshTask(@NotNull RefreshState state, @NotNull TaskExecutor executor) {
        this.state = state;
        this.executor = executor;
    }

    @Override
    public final void refresh(@NotNull ProgressMonitor2 monitor, @NotNull CancelFlag cancelFlag) throws CancellationChecker {
        if (!this.executor.start(this.state)) {
            return; // another refresh of the state is running
        }
        try {
            execute(monitor, cancelFlag);
        } finally {
            finish();
        }
    }

    protected abstract void execute(@NotNull ProgressMonitor2 monitor, @NotNull CancelFlag cancelFlag) throws CancellationChecker;

    /** Lets the next refresh of the state run. */
    protected final synchronized void finish() {
        if (!this.finished) {
            this.finished = true;
            this.executor.finished(this.state);
        }
    }

    /**
     * Registers the repositories to refresh in the graphs; the pull requests of repositories that are no longer
     * configured are dropped.
     */
    protected static void prepareGraphs(@NotNull List relevantRepositories, @NotNull Set repositories, @NotNull Set oldPullRequests, @NotNull CommitGraph pullRequestGraph, @NotNull CommitGraph oldCommentGraph, @NotNull CommitGraph commentGraph, @NotNull Logger log) {
        for (Object repository : relevantRepositories) {
            pullRequestGraph.addRepository(repository);
            oldCommentGraph.addRepository(repository);
            commentGraph.addRepository(repository);
        }
        for (Object repository : repositories) {
            if (!relevantRepositories.contains(repository)) {
                log.debug("Dropping the pull requests of '" + repository + "', which is no longer configured.");
            }
        }
    }

    /**
     * Collects the pull requests of the repositories; a pull request listed both into one repository and out of
     * another one is joined into one entry with direction {@link PullRequestDirection#inout}.
     *
     * @param transformer makes the entry with another direction
     */
    @NotNull
    protected static List collectPullRequests(@NotNull CommitGraph graph, @NotNull List relevantRepositories, @NotNull BiFunction transformer) {
        Map byPullRequest = new LinkedHashMap();
        for (Object repository : relevantRepositories) {
            for (Iterator it = graph.getEntries(repository).iterator(); it.hasNext(); ) {
                PullRequestEntry entry = (PullRequestEntry) it.next();
                PullRequestEntry existing = (PullRequestEntry) byPullRequest.get(entry.getPullRequest());
                if (existing == null) {
                    byPullRequest.put(entry.getPullRequest(), entry);
                } else if (existing.getDirection() != entry.getDirection()) {
                    byPullRequest.put(entry.getPullRequest(), transformer.apply(existing, PullRequestDirection.inout));
                }
            }
        }
        return new ArrayList(byPullRequest.values());
    }
}
