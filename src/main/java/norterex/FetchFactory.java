/*
 * Turns a Fetch request into an AbortStep. create wraps its arguments in a FetchTask, a
 * ForEachRepoOperation that calls executeOnRepository for the repositories. For each repository,
 * the task reads its FetchSettings from the settings provider and asks the FetchSourceProvider for
 * the remotes unless one was given. It fetches those remotes in turn through RemoteFetchCommand,
 * reports the branches as changed and updates the branch states. It then returns a task that tells
 * the monitor.
 */
package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Builds the fetch operation of the Fetch command: which remotes of which repositories, with which settings. */
public final class FetchFactory {
    private final RepoEnvironment environment;
    private final SettingsProvider settings;
    private final FetchSourceProvider sources;

    public FetchFactory(@NotNull RepoEnvironment environment, @NotNull SettingsProvider settings, @NotNull FetchSourceProvider sources) {
        this.environment = environment;
        this.settings = settings;
        this.sources = sources;
    }

    @NotNull
    public RepoEnvironment getEnvironment() {
        return environment;
    }

    /**
     * Fetches each repository from the given remote, or else from its current remote only or from all its remotes;
     * afterwards the branch states are recomputed (when {@code branchStatesShown} is on) and {@code monitor} is told.
     */
    @NotNull
    public AbortStep create(@NotNull Set repositories, @Nullable BranchHandle remote, boolean onlyCurrentRemote, @NotNull Toggleable branchStatesShown,
                            @NotNull BranchStates branchStates, @NotNull OperationMonitor monitor) {
        return new FetchTask(repositories, remote, onlyCurrentRemote, branchStatesShown, branchStates, monitor);
    }

    private final class FetchTask extends ForEachRepoOperation {
        @Nullable
        private final BranchHandle remote;
        private final boolean onlyCurrentRemote;
        private final Toggleable branchStatesShown;
        private final BranchStates branchStates;
        private final OperationMonitor monitor;

        FetchTask(@NotNull Set repositories, @Nullable BranchHandle remote, boolean onlyCurrentRemote, @NotNull Toggleable branchStatesShown,
                  @NotNull BranchStates branchStates, @NotNull OperationMonitor monitor) {
            super(repositories, true);
            this.remote = remote;
            this.onlyCurrentRemote = onlyCurrentRemote;
            this.branchStatesShown = branchStatesShown;
            this.branchStates = branchStates;
            this.monitor = monitor;
        }

        @Override
        @Nullable
        protected EdtTask executeOnRepository(@NotNull RefKeyPath path, @NotNull RepoContext4 context, @NotNull GitCommand2 task, @NotNull CommandListener2 listener,
                                              @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
            FetchSettings fetchSettings = settings.getFetchSettings(context);
            // A given remote wins, and onlyCurrentRemote is then ignored; otherwise the provider
            // chooses between the current remote and all remotes.
            List remotes = remote != null ? Collections.singletonList(remote) : sources.getRemotes(context.getRepoConfig(), onlyCurrentRemote);
            RemoteFetchCommand fetcher = new RemoteFetchCommand(context.getRepoKey(), context);
            CancellableIterator<BranchHandle> iterator = new CancellableIterator<>(remotes, result);
            // Cancellation is checked before each remote, so a cancel stops the loop before the
            // next fetch starts; the iterator, built on the result, is also passed to fetch.
            while (iterator.hasNext() && !cancelFlag.isCancelled()) {
                BranchHandle next = iterator.next();
                // Prune comes from fetch.prune and force from the repository's stored force flag;
                // both are read once per repository.
                fetcher.fetch(next, null, fetchSettings.hasFlag(FetchFlag.PRUNE), fetchSettings.isForce(), false, 0, task.getMonitor(), iterator);
            }
            // This only happens on a fetch without a chosen remote.
            if (remote == null && !RepoRefs.load(context.getRepoConfig()).getBranches().isEmpty()) { // a git-svn clone: the new SVN revisions, without the rebase of Pull
                context.getSvn().fetch(task.getMonitor(), result, cancelFlag);
            }
            // After fetching, the branches are reported as changed, and the ahead/behind states
            // are updated as branchStatesShown allows.
            listener.notifyChanged(path, TreeNode.BRANCHES, true);
            BranchStateUpdater.update(path.getRepo(), branchStatesShown, context, branchStates, result);
            // The repository key is read here so that the returned task, which runs later, needs
            // only that key; the monitor is told from that task, not from this method.
            RepoKey repo = path.getRepo();
            return ui -> monitor.finished(repo);
        }
    }
}
