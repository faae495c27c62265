package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Runs pulls for a window: knows the window's repository and refreshes its views when a pull has changed a repository. */
final class PullRunner {
    private final RepoEnvironment environment;
    private final RepoView repoView;
    private final Sink refresher;

    PullRunner(@NotNull RepoEnvironment environment, @NotNull RepoView repoView, @NotNull Sink refresher) {
        this.environment = environment;
        this.repoView = repoView;
        this.refresher = refresher;
    }

    /** The repository the window shows. */
    @Nullable
    GitFlowContext getRepository() {
        return repoView.getRepository();
    }

    /** Tells {@code next} (if any) and refreshes the window's views of the repository. */
    @NotNull
    ServiceContext refreshing(@Nullable ServiceContext next) {
        return (repo, path) -> {
            refresher.refresh(repo.getPath(), Category.main, true);
            if (next != null) {
                next.notifyChanged(repo, path);
            }
        };
    }

    void schedule(@NotNull AbortStep pull) {
        environment.getGitContext().run(pull, new ActionLabel(PullMessages.getPullLabel(), "Receiving objects: ", "Resolving deltas: ").add(OutputMessageRules.createForPull("git.pull", environment.getStatus())));
    }
}
