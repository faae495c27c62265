package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Checks out a branch (`git checkout`) and reports the whole working tree as changed. */
final class CheckoutExecutor {
    private CheckoutExecutor() {
    }

    /**
     * @param force     throw away local changes that are in the way (`-f`)
     * @param newBranch create this local branch from {@code branch} (`-b`), null to check out {@code branch} itself
     * @param inOtherWorktreeOk allow the branch to be checked out in another worktree as well
     * @param refresh   the view's refresh request; the views refresh from what the listener is told
     */
    static void run(@NotNull BranchName branch, boolean force, @Nullable String newBranch, boolean inOtherWorktreeOk, @NotNull RefKeyPath refPath,
                    @NotNull RepoContext4 env, @NotNull GitCommand2 command, @NotNull CommandListener2 listener, @NotNull String title, @Nullable Object refresh,
                    @NotNull RepoEnvironment environment, @NotNull CommandResult result, @NotNull CancelFlag cancelFlag, @NotNull UiContext ui)
            throws GitException2 {
        if (cancelFlag.isCancelled()) {
            throw new AuthException();
        }
        result.setText(title + " " + branch.getName());
        env.getCheckoutCommand().checkout(branch, newBranch, force, false, !inOtherWorktreeOk, command.getMonitor(), result);
        RepoUpdater.update(env.getRepoConfig());
        listener.notifyChanged(refPath, TreeNode.FULL, true);
    }
}
