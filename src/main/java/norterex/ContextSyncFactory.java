package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Synchronize on a context menu: pull, then push, the current branch of the context's repository (with a branch selected, only when it is the current one). */
public final class ContextSyncFactory implements ActionFactory {
    private final RepoEnvironment environment;
    private final SyncFactory sync;

    public ContextSyncFactory(@NotNull RepoEnvironment environment) {
        this.environment = environment;
        this.sync = new SyncFactory(environment);
    }

    @Override
    @NotNull
    public String getText() {
        return sync.getText();
    }

    @Override
    @Nullable
    public Runnable create(@NotNull ActionContext context) {
        final BranchItem item = BranchItem.of(context);
        if (item != null && !item.isCurrent()) {
            return null;
        }
        final GitFlowContext repo = ContextPushFactory.repositoryOf(context, environment);
        return repo == null ? null : sync.sync(repo);
    }
}
