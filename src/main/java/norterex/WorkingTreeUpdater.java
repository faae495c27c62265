package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/** After background work changed a repository's refs: recomputes its branch states and has the windows refresh it. */
final class WorkingTreeUpdater {
    private WorkingTreeUpdater() {
    }

    /** Recomputes the ahead/behind counts of the repository's branches. */
    static void update(@NotNull Path root, @NotNull ClientEnvironmentRegistry registry, @NotNull Settings options, @NotNull CancelFlag cancelFlag) throws GitException2 {
        if (cancelFlag.isCancelled()) {
            return;
        }
        RepoKey repoKey = new RepoKey(root);
        RepoContext4 context = registry.getEnvironment(repoKey);
        try {
            BranchStateUpdater.update(repoKey, () -> true, context, BranchStates.getInstance(), CommandResult.NONE);
        } finally {
            registry.releaseEnvironment(context);
        }
    }

    /** Has the windows refresh the repository's branches. */
    static void refresh(@NotNull Path root, @NotNull Settings options) {
        RepositoryNotifier.notifyChanged(root, TreeNode.BRANCHES);
    }
}
