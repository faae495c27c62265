/*
 * Starts journal refresh operations for a repository event and a collection of targets. The
 * refresh overloads enqueue an operation through the inherited queue. The refreshAsync overloads
 * instead call execute on a new operation at once, with a no-op runnable, no callback and no UI
 * context. The RepoScope overrides cast to RepoEvent and forward.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JournalRefreshAction
extends AbstractRefreshAction
implements Refresher {
    private final StoreProvider storeProvider;
    private final JobExecutor executor;
    private final UiContext progressDialogs;

    public JournalRefreshAction(String name, RepoContext repoContext, StoreProvider storeProvider, JobExecutor jobExecutor, UiContext uiContext, TaskRunner taskRunner) {
        super(name, repoContext, taskRunner);
        this.storeProvider = storeProvider;
        this.executor = jobExecutor;
        this.progressDialogs = uiContext;
    }

    public void refresh(RepoEvent repoEvent, Collection collection) {
        // Not recursive, errors not reported, and no completion callback.
        this.refresh(repoEvent, collection, false, false, null);
    }

    public void refreshAsync(RepoEvent repoEvent, Collection collection) {
        JournalRefreshOperation journalRefreshOperation = new JournalRefreshOperation(repoEvent, collection, false, this.storeProvider, null, this.executor, null);
        // execute runs here on the calling thread, so any exception it throws reaches the caller.
        journalRefreshOperation.execute(Runnables.NO_OP);
    }

    public void refresh(@NotNull RepoEvent repoEvent, @NotNull Collection collection, boolean recursive, boolean reportErrors, @Nullable CompletionCallback completionCallback) {
        // Only when reportErrors is true does the operation get the UI context, and without it no
        // error dialog is shown.
        this.enqueue(new JournalRefreshOperation(repoEvent, collection, recursive, this.storeProvider, completionCallback, this.executor, reportErrors ? this.progressDialogs : null));
    }

    @Override
    public void refreshAsync(RepoScope repoScope, Collection collection) {
        this.refreshAsync((RepoEvent) repoScope, collection);
    }

    @Override
    public void refresh(RepoScope repoScope, Collection collection) {
        this.refresh((RepoEvent) repoScope, collection);
    }
}
