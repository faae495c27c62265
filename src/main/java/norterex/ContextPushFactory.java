package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Push on a context menu: the local branch selected there (Branches view) goes to the remote it tracks, else the one it
 * is bound to, else the chosen one; without a selected branch, Push of the current branch.
 */
public final class ContextPushFactory implements ActionFactory {
    private final RepoEnvironment environment;
    private final PushFactory push;

    public ContextPushFactory(@NotNull RepoEnvironment environment) {
        this.environment = environment;
        this.push = new PushFactory(environment);
    }

    @Override
    @NotNull
    public String getText() {
        return "Push...";
    }

    @Override
    @Nullable
    public Runnable create(@NotNull ActionContext context) {
        final BranchItem item = BranchItem.of(context);
        if (item == null) {
            return push.create(context);
        }
        final BranchName branch = item.getBranch();
        if (!branch.isLocal()) {
            return null;
        }
        final GitFlowContext repo = repositoryOf(context, environment);
        if (repo == null || RepoJobFactory.remoteNames(repo).isEmpty()) {
            return null;
        }
        return () -> {
            final String tracked = repo.getConfig().getString("branch", branch.getName(), "remote");
            final String bound = tracked != null ? tracked : PushBindingFactory.boundRemote(repo, branch);
            final String remote = bound != null ? bound : RepoJobFactory.askRemote(repo, "Push", environment.getUiContext());
            if (remote != null) {
                environment.getGitContext().run(new RepoJobFactory.Job(repo.getRepoKey(), "Push", PushFactory.push(remote, branch), environment.getRefresher()),
                                                new ActionLabel("Push"));
            }
        };
    }

    /** A snapshot of the context's repository (of any view, also one without a {@link SelectionModel}); null when it can't be read. */
    @Nullable
    static GitFlowContext repositoryOf(@NotNull ActionContext context, @NotNull RepoEnvironment environment) {
        return context.getRepoRef() == null ? null
                : GitFlowContext.filter(Set.of(context.getRepoRef()), environment.getEnvironment()).stream().findFirst().orElse(null);
    }
}
