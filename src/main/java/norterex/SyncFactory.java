package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Synchronize: pulls the current branch of the repository of the context from its upstream, then pushes it there (both on the window's job queue, in turn). */
public final class SyncFactory implements ActionFactory {
    private final RepoEnvironment environment;
    private final PullFactory pull;

    public SyncFactory(@NotNull RepoEnvironment environment) {
        this.environment = environment;
        this.pull = new PullFactory(environment);
    }

    @Override
    @NotNull
    public String getText() {
        return "Synchronize";
    }

    @Override
    @Nullable
    public Runnable create(@NotNull ActionContext context) {
        final GitFlowContext repo = context.getRepoRef() != null && context instanceof SelectionModel ? ((SelectionModel) context).getContext(false) : null;
        return repo == null ? null : sync(repo);
    }

    /** The synchronisation of the repository's current branch with its upstream; null without one. */
    @Nullable
    Runnable sync(@NotNull GitFlowContext repo) {
        final BranchName branch = repo.getHeadBranch();
        final String remote = branch == null ? null : repo.getConfig().getString("branch", branch.getName(), "remote");
        if (remote == null) {
            return null;
        }
        return () -> {
            if (pull.executor(repo).runForRepositories(Collections.singleton(repo.getRepoKey()))) {
                environment.getGitContext().run(new RepoJobFactory.Job(repo.getRepoKey(), "Push", PushFactory.push(remote, branch), environment.getRefresher()), new ActionLabel("Push"));
            }
        };
    }
}
