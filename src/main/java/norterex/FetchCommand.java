package norterex;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The Fetch command: fetches the selected remote of a repository, or the remotes of several repositories. */
public final class FetchCommand {
    @Nullable
    private final ServiceContext context;
    private final FetchFactory factory;
    private final RepoEnvironment environment;
    private final Toggleable branchStatesShown;
    private final OperationMonitor monitor;

    /**
     * @param branchStatesShown whether the ahead/behind counts are recomputed after fetching (someone shows them)
     * @param monitor           told when a repository has been fetched
     */
    public FetchCommand(@Nullable ServiceContext context, @NotNull FetchFactory factory, @NotNull RepoEnvironment environment, @NotNull Settings options,
                        @NotNull Toggleable branchStatesShown, @NotNull OperationMonitor monitor) {
        this.context = context;
        this.factory = factory;
        this.environment = environment;
        this.branchStatesShown = branchStatesShown;
        this.monitor = monitor;
    }

    /** Fetches the repository from that remote. */
    public void fetchRemote(@NotNull RepoKey repository, @NotNull UrlEntry remote) {
        BranchHandle handle = remote.hasRefInfo() ? remote.getRefInfo() : new RemoteName(remote.getName());
        run(Collections.singleton(repository), handle, false);
    }

    /** Fetches the repositories from their current remote or from all their remotes; false if there is nothing to fetch. */
    public boolean fetchAll(@NotNull Set repositories, boolean onlyCurrentRemote) {
        final Set remoted = new LinkedHashSet<>(repositories); // those with a remote (or an SVN remote)
        remoted.removeIf(repository -> repository instanceof GitFlowContext && ((GitFlowContext) repository).getRefs().getRefInfos().isEmpty()
                                       && ((GitFlowContext) repository).getRemoteConfig() == null);
        if (remoted.isEmpty()) {
            return false;
        }
        run(remoted, null, onlyCurrentRemote);
        return true;
    }

    private void run(@NotNull Set repositories, @Nullable BranchHandle remote, boolean onlyCurrentRemote) {
        OperationMonitor done = repository -> {
            if (context != null) {
                context.notifyChanged(repository, Range.ROOT);
            }
            monitor.finished(repository);
        };
        AbortStep fetch = factory.create(repositories, remote, onlyCurrentRemote, branchStatesShown, BranchStates.getInstance(), done);
        environment.getGitContext().run(fetch, new ActionLabel(PullMessages.getFetchLabel(), "Receiving objects: ", "Resolving deltas: "));
    }
}
