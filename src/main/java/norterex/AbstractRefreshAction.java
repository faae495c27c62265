/*
 * Queues refresh operations per repository and runs them through the task runner, keeping at most
 * one waiting operation per repository. enqueue() records the repository, then either merges the
 * new operation into the one still waiting or schedules a run for it. run() takes the waiting
 * operation out and executes it. Both collections are guarded by the instance lock, and
 * refreshAll() repeats a complete refresh for every repository recorded.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/** Runs refresh operations in the background, one task per repository; operations queued while one waits are merged into it. */
public abstract class AbstractRefreshAction {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.refresh");

    @NotNull
    private final String name;
    @NotNull
    private final TaskRunner taskRunner;
    /**
     * Holds the operations not yet taken by a run, at most one per repository, in insertion order.
     */
    private final Map<RepoEvent, RefreshOperationBase> waiting = new LinkedHashMap<>();
    /**
     * Holds every repository ever enqueued; entries are never removed.
     */
    private final Set<RepoEvent> refreshed = new LinkedHashSet<>();

    protected AbstractRefreshAction(@NotNull String name, @NotNull RepoContext repoContext, @NotNull TaskRunner taskRunner) {
        this.name = name;
        this.taskRunner = taskRunner;
    }

    public abstract void refresh(RepoScope scope, Collection targets);

    public abstract void refreshAsync(RepoScope scope, Collection targets);

    /** Refreshes every repository refreshed before, completely. */
    public void refreshAll() {
        List<RepoEvent> repositories;
        synchronized (this) {
            // The set is copied under the lock, so the refresh() calls below run without holding
            // it.
            repositories = new ArrayList<>(refreshed);
        }
        for (RepoEvent repository : repositories) {
            // An empty target list requests a complete refresh.
            refresh(repository, Collections.emptyList());
        }
    }

    protected void enqueue(@NotNull RefreshOperationBase operation) {
        RepoEvent repository = operation.getRepository();
        synchronized (this) {
            refreshed.add(repository);
            RefreshOperationBase queued = waiting.get(repository);
            // While an operation is still waiting, a new one is merged into it and no second run
            // is scheduled; for example, three quick enqueues for one repository give one run.
            if (queued != null) {
                waiting.put(repository, queued.merge(operation));
                return;
            }
            waiting.put(repository, operation);
        }
        // The run is scheduled outside the lock.
        taskRunner.execute(() -> run(repository));
    }

    private void run(@NotNull RepoEvent repository) {
        RefreshOperationBase operation;
        synchronized (this) {
            operation = waiting.remove(repository);
        }
        if (operation == null) {
            return;
        }
        try {
            operation.prepare();
            operation.execute(() -> LOG.debug(name + ": " + repository));
        } catch (Exception e) {
            LOG.error(name + " failed for " + repository, e);
        }
    }
}
