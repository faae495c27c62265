/*
 * Runs off the UI thread to collect the changed files between the source and target sides of one
 * comparison. It turns them into file entries and posts them back through ImageLoader.asyncExec,
 * where owner.updateTable applies them together with the request number. The repository is opened
 * from the provider at the start of run and closed in the finally block on every path.
 * Cancellation is the running thread's interrupt status, and a cancelled or failed load posts no
 * table update; a failure that is not a cancellation is logged and shown through the error
 * handler.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Loads in the background the files of the Log's Files view for one comparison and hands them to the {@link LogFilesUpdater}. */
final class FilesLoadTask implements Runnable {
    final @NotNull Side2 target;
    final @Nullable RevisionSide source;
    private final @NotNull RepoKey repoKey;
    private final @NotNull RepositoryProvider repositoryProvider;
    private final @NotNull List selectedItems;
    private final @NotNull DiffOptions errorHandler;
    private final @NotNull LogFilesUpdater owner;
    private final long request;

    /** {@code selectedItems} are the rows selected before; the row with the same path is selected again. */
    FilesLoadTask(@NotNull Side2 target, @Nullable RevisionSide source, @NotNull RepoKey repoKey,
                  @NotNull RepositoryProvider repositoryProvider, @NotNull List selectedItems,
                  @NotNull DiffOptions errorHandler, @NotNull LogFilesUpdater owner, long request) {
        this.target = target;
        this.source = source;
        this.repoKey = repoKey;
        this.repositoryProvider = repositoryProvider;
        // Copied, so later changes to the caller's list do not reach the selection lookup that
        // runs on the worker thread.
        this.selectedItems = new ArrayList(selectedItems);
        this.errorHandler = errorHandler;
        this.owner = owner;
        this.request = request;
    }

    @Override
    public void run() {
        // Cancellation is read from the thread's interrupt flag, so interrupting the worker stops
        // the visitor.
        final CancelFlag cancelFlag = () -> Thread.currentThread().isInterrupted();
        final List changes = new ArrayList();
        final RepoConfig repoConfig = repositoryProvider.open(repoKey.getPath());
        try {
            // A false result ends the load without posting anything, so the table keeps what it
            // shows.
            if (!LogFilesUpdater.computeChanges(source, target, repoConfig,
                                                new CommitChangeVisitor(this, new HashSet(), changes, cancelFlag))) {
                return;
            }
        }
        catch (CancellationChecker | AuthException e) {
            return;
        }
        catch (Exception e) {
            // An exception raised after an interrupt counts as part of the cancellation and is
            // neither logged nor shown.
            if (!cancelFlag.isCancelled()) {
                LogFilesUpdater.LOG.error("Loading the files of " + target + " failed", e);
                ImageLoader.asyncExec(() -> errorHandler.showError(e), owner);
            }
            return;
        }
        finally {
            repositoryProvider.close(repoConfig);
        }

        final List items = CollectionUtil.map(changes, ChangeEntryMapper.INSTANCE);
        final FileEntry selection = findSelection(items);
        // The base commit is the target's own commit when the target is a revision, otherwise the
        // source's.
        final CommitId baseId = target instanceof RevisionSide ? ((RevisionSide) target).getCommitId() : source.getCommitId();
        // request is handed back unchanged with the result; the flag after baseId is whether a
        // source side exists.
        ImageLoader.asyncExec(() -> owner.updateTable(repoKey, items, target, source, baseId, source != null, selection, request),
                              owner);
    }

    private @Nullable FileEntry findSelection(@NotNull List items) {
        // Earlier selected rows are tried in their order, and for each the new items in theirs;
        // the first path match wins. With earlier selections A and B, A's new row is returned even
        // if B is also still listed. Null when no earlier path is listed any more.
        for (FileEntry selected : (List<FileEntry>) selectedItems) {
            for (FileEntry item : (List<FileEntry>) items) {
                if (item.getLocation().equals(selected.getLocation())) {
                    return item;
                }
            }
        }
        return null;
    }
}
