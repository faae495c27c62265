package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The jobs that rebase the current branch onto another branch: plainly, or arranged in the "Rewrite History" dialog.
 */
final class RebaseJobs {

    private RebaseJobs() {
    }

    @NotNull
    static AbortStep create(@NotNull BranchName target, boolean interactive, @NotNull RepoKey repoKey, @NotNull RepoEnvironment context, @NotNull UiContext ui) {
        if (interactive) {
            return RebaseInteractiveCommand.createAction(target, repoKey, settings(context), context, context, ui);
        }
        return new RebaseOnto(repoKey, target);
    }

    /** The interactive rebase dialog keeps its size and layout in the window's view settings. */
    @NotNull
    static RebaseSettings settings(@NotNull RepoEnvironment context) {
        return new RebaseSettings() {
            @NotNull
            @Override
            public ViewSettings getStore() {
                return context.getStore();
            }

            @NotNull
            @Override
            public ViewSettings getProperties() {
                return context.getStore();
            }
        };
    }

    /** `git rebase <target>` of the current branch; a conflict leaves the rebase in progress for the user. */
    private static final class RebaseOnto extends SingleRepoOperation {
        private final BranchName target;

        RebaseOnto(@NotNull RepoKey repoKey, @NotNull BranchName target) {
            super(repoKey);
            this.target = target;
        }

        @Nullable
        @Override
        protected EdtTask executeOnRepository(@NotNull RefKeyPath path, @NotNull RepoContext4 environment, @NotNull GitCommand2 task, @NotNull CommandListener2 listener,
                                              @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
            BranchName branch = environment.getRepoConfig().getCurrentBranch();
            if (branch == null) {
                throw new GitException2("Can't rebase a detached HEAD.", "Please check out the branch to rebase first.");
            }
            try {
                RebaseHelper.rebase(branch, null, target, true, false, task.getMonitor(), environment, result, cancelFlag);
            } finally {
                listener.notifyChanged(path, TreeNode.CHANGED, true);
            }
            return null;
        }
    }
}
