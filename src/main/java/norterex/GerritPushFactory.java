package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "Push to Gerrit..." on the remote branch selected in the Branches view, when the repository is a Gerrit clone
 * (Gerrit's commit-msg hook, and a remote found by review.remote, port 29418 or as the only one).
 */
public final class GerritPushFactory implements ActionFactory {
    private final RepoEnvironment environment;

    public GerritPushFactory(@NotNull RepoEnvironment environment) {
        this.environment = environment;
    }

    @NotNull
    @Override
    public String getText() {
        return "Push to Gerrit...";
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        final BranchItem item = BranchItem.of(context);
        if (item == null || !item.isRemote() || context.getRepoRef() == null) {
            return null;
        }
        final Set<GitFlowContext> repositories = GitFlowContext.filter(Set.of(context.getRepoRef()), environment.getEnvironment());
        for (GitFlowContext repository : repositories) {
            final GerritRemoteResolver resolver = repository.getGerritResolver();
            if (resolver != null && resolver.resolveRemote(item.getBranch()) != null) {
                final GerritPushPlugin plugin = new GerritPushPlugin(PushTarget.parse("HEAD"), environment);
                return new GerritPushAction(plugin, repositories, environment, item.getBranch())::start;
            }
        }
        return null;
    }
}
