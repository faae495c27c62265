package norterex;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Pull command: fetches and then merges or rebases the current branch, for the window's repository (from a chosen
 * remote) or for several repositories (from their tracked remotes). The first pull of a repository whose merge/rebase
 * choice is not configured asks for it.
 */
final class PullExecutor {
    @Nullable
    private final ServiceContext selection;
    private final PullRunner runner;
    private final RepoEnvironment environment;
    private final Notifier notifier;
    private final Toggleable branchStatesShown;
    private final ErrorHandler stashSettings;

    PullExecutor(@Nullable ServiceContext selection, @NotNull PullRunner runner, @NotNull RepoEnvironment environment, @NotNull Notifier notifier,
                 @NotNull Toggleable branchStatesShown, @NotNull ErrorHandler stashSettings) {
        this.selection = selection;
        this.runner = runner;
        this.environment = environment;
        this.notifier = notifier;
        this.branchStatesShown = branchStatesShown;
        this.stashSettings = stashSettings;
    }

    /** Pulls the window's repository from the first of the remotes ({@link RemoteEntry2}s), from its tracked remote if there is none. */
    void run(@NotNull UiContext owner, @NotNull List remotes) {
        GitFlowContext repository = runner.getRepository();
        if (repository == null) {
            notifier.show("There is no repository to pull.");
            return;
        }
        Map<RepoKey, FetchTarget> targets = new LinkedHashMap<>();
        targets.put(repository.getRepoKey(), remotes.isEmpty() ? null : FetchTarget.of((RemoteEntry2) remotes.get(0)));
        configure(List.of(repository).iterator(), owner, () -> start(targets, owner));
    }

    /** Asks merge or rebase for each repository whose pull is not configured yet (and stores the answer), then runs {@code then}. */
    private void configure(@NotNull Iterator<GitFlowContext> repositories, @NotNull UiContext owner, @NotNull Runnable then) {
        if (!repositories.hasNext()) {
            then.run();
            return;
        }
        GitFlowContext repository = repositories.next();
        BranchName head = repository.getHeadBranch();
        if (head != null && repository.getConfig().getString("branch", head.getName(), "rebase") != null) { // branch.<name>.rebase: nothing to ask
            configure(repositories, owner, then);
            return;
        }
        FetchSettings settings;
        try {
            settings = FetchSettings.forRepo(RepoConfig.getGitDir(repository.getRepoKey()), Settings.HOME_DIR.resolve(".gitconfig"));
        } catch (GitException2 e) {
            MessageBox.showError("sgPullReadConfig", PullMessages.getPullLabel(), "Could not read the pull settings.", e.getMessage(), false, owner);
            return;
        }
        PullConfigDialog.show(settings, repository, owner, () -> configure(repositories, owner, then));
    }

    /** Pulls the repositories ({@link RepoKey}s; snapshots are asked merge or rebase first) from their tracked remotes; false if none is left to pull. */
    boolean runForRepositories(@NotNull Set sources) {
        Map<RepoKey, FetchTarget> targets = new LinkedHashMap<>();
        for (Object source : sources) {
            if (source instanceof RepoKey) {
                targets.put(source instanceof GitFlowContext ? ((GitFlowContext) source).getRepoKey() : (RepoKey) source, null);
            }
        }
        if (targets.isEmpty()) {
            return false;
        }
        configure(((Set<?>) sources).stream().filter(GitFlowContext.class::isInstance).map(GitFlowContext.class::cast).filter(PullFactory::hasPullSource).iterator(), // only those pulled
                  environment.getBrowser(),
                  () -> start(targets, environment.getBrowser()));
        return true;
    }

    private void start(@NotNull Map<RepoKey, FetchTarget> targets, @NotNull UiContext owner) {
        runner.schedule(new PullFetchTask(targets, true, null, environment, runner.refreshing(selection), null, false, stashSettings,
                                          BranchStates.getInstance(), branchStatesShown, owner));
    }
}
