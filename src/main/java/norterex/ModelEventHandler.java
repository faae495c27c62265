/*
 * Handles each model event in one of two ways. Removals are marked as changed at once and the
 * cache is trimmed; every other event is queued as a cancellable path task. Both paths end in
 * markChanged, which records the change under the manager's lock and then schedules the manager's
 * updater.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Refreshes a changed repository of a model on the refresh queue, then records the model and its node as changed
 * in the manager and has the change flushed to the listeners.
 */
final class ModelEventHandler implements ModelListener {
    private final RepoModelManager manager;
    private final RefreshQueue refreshQueue;
    private final CacheTrimmer trimmer;

    ModelEventHandler(@NotNull RepoModelManager manager, @NotNull Settings settings, @NotNull RefreshQueue refreshQueue,
                      @NotNull ServiceContext context, @NotNull CacheTrimmer trimmer, @NotNull UpdateNotifier notifier) {
        this.manager = manager;
        this.refreshQueue = refreshQueue;
        this.trimmer = trimmer;
    }

    @Override
    public void handleEvent(@NotNull RepoModel model, @NotNull RepoEvent event) {
        // A removal needs no refresh, so it skips the queue.
        if (event.getKind().isRemoval()) {
            markChanged(model, event);
            trimmer.trim();
            return;
        }
        refreshQueue.add(new PathSource() {
            // Volatile, so that a cancel set on another thread is seen by run.
            private volatile boolean cancelled;

            @Override
            public @NotNull Path getPath() {
                return event.getPath();
            }

            @Override
            public void cancel() {
                cancelled = true;
            }

            @Override
            public void run() {
                if (!cancelled) {
                    event.updateAll();
                }
                // Checked again after updateAll, so a cancel that arrives during the update still
                // keeps the model from being marked.
                if (!cancelled) {
                    markChanged(model, event);
                }
            }
        });
    }

    private void markChanged(@NotNull RepoModel model, @NotNull RepoEvent event) {
        RepoNode node = model.getNode(event.getPath());
        synchronized (manager.lock) {
            manager.dirtyModels.add(model);
            // A path without a node still marks its model dirty.
            if (node != null) {
                manager.changedNodes.add(node);
            }
        }
        // Scheduled outside the lock, after both sets have been updated.
        manager.updater.schedule();
    }
}
