/*
 * Aborts through the repository's merge command, reporting to the task's monitor; the base class
 * receives the key, the title and the confirmation handler.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Aborts a merge: git merge --abort.
 */
final class AbortMergeAction extends AbstractResetAction {

    AbortMergeAction(@NotNull RepoKey key, @NotNull RepoContext2 repo, @NotNull ConfirmationHandler forces) {
        super(key, "Abort Merge", repo, forces);
    }

    @Override
    protected void execute(@NotNull RepoContext4 repo, @NotNull GitCommand2 gc, @NotNull CommandResult result) throws GitException2 {
        repo.getMergeCommand().abortMerge(gc.getMonitor());
    }
}
