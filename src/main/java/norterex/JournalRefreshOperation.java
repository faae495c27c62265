/*
 * One refresh of a repository event, run by execute and able to combine with another operation on
 * the same repository through merge. Execute scans the whole store when no targets are given and
 * otherwise updates all entries. It then calls the optional callback. A wrapped failure is turned
 * into a GitException2 and rethrown, and when a UI context is present it is also reported later on
 * the UI thread.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class JournalRefreshOperation
extends RefreshOperationBase {
    private final RepoEvent repository;
    private final Collection targets;
    private final StoreProvider storeProvider;
    private final CompletionCallback callback;
    private final JobExecutor executor;
    private final UiContext progressDialogs;

    public JournalRefreshOperation(@NotNull RepoEvent repoEvent, Collection collection, boolean recursive, @NotNull StoreProvider storeProvider, @Nullable CompletionCallback completionCallback, @NotNull JobExecutor jobExecutor, @Nullable UiContext uiContext) {
        super(repoEvent, collection, recursive);
        this.repository = repoEvent;
        this.targets = collection;
        this.storeProvider = storeProvider;
        this.callback = completionCallback;
        this.executor = jobExecutor;
        this.progressDialogs = uiContext;
    }

    @Override
    @lombok.SneakyThrows
    public void execute(@NotNull Runnable runnable) {
        // The runnable runs before the refresh and before any exception handling, so it runs even
        // when the refresh then fails.
        runnable.run();
        try {
            if (this.targets.isEmpty()) {
                this.repository.scan(this.storeProvider);
            } else {
                this.repository.updateAll();
            }
            if (this.callback != null) {
                // Reached only on success, so a cancelled or failed refresh never calls the
                // callback.
                this.callback.onComplete();
            }
        } catch (CancelledException cancelledException) {
            // cancelled refreshes are ignored
        } catch (WrappedException wrappedException) {
            Throwable throwable = wrappedException.getCause();
            // Details are kept only when the cause is itself a GitException2, and are null
            // otherwise.
            String string = throwable instanceof GitException2 ? ((GitException2)throwable).getDetails() : null;
            GitException2 gitException2 = new GitException2(wrappedException, string);
            if (this.progressDialogs != null) {
                ImageLoader.runLater(() -> ErrorReporter.report(gitException2, "Refreshing", false, this.progressDialogs).handle(result -> {
                    if (throwable instanceof StorageException && ((StorageException)throwable).isRecoverable()) {
                        // After the report has been handled, the executor runs once more, and only
                        // when the cause is a StorageException marked recoverable.
                        this.executor.run(Requirement.EXECUTABLE, this.progressDialogs);
                    }
                }));
            }
            throw gitException2;
        }
    }

    @Override
    public RefreshOperationBase merge(RefreshOperationBase refreshOperationBase) {
        // Merging is only allowed for operations on the same repository instance.
        Check.check(refreshOperationBase.getRepository() == this.repository);
        ArrayList arrayList = new ArrayList();
        arrayList.addAll(this.getTargets());
        arrayList.addAll(refreshOperationBase.getTargets());
        // Targets are concatenated with duplicates kept. The recursive flag, callback and UI
        // context come from this operation, so those of the other operation are dropped.
        return new JournalRefreshOperation(this.repository, arrayList, this.isRecursive(), this.storeProvider, this.callback, this.executor, this.progressDialogs);
    }

    @Override
    public void prepare() {
    }
}
