/*
 * Aborts through the repository's rebase command, reporting progress to the task's monitor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Aborts a rebase: git rebase --abort.
 */
final class AbortRebaseAction extends AbstractResetAction {

    AbortRebaseAction(@NotNull GitFlowContext key, @NotNull RepoContext2 repo) {
        // A confirmation handler is passed only when the repository is a RepoEnvironment;
        // otherwise null is passed.
        super(key, "Abort Rebase", repo, repo instanceof RepoEnvironment ? ((RepoEnvironment) repo).getConfirmationHandler() : null);
    }

    @Override
    protected void execute(@NotNull RepoContext4 repo, @NotNull GitCommand2 gc, @NotNull CommandResult result) throws GitException2 {
        repo.getRebaseCommand().abortRebase(gc.getMonitor());
    }
}
