/*
 * Edit variant of interactive rebase: its executor is created from a target commit kept in this
 * class, and after the rebase the git directory is resolved and FileOps.apply runs with the
 * rewriteHistory flag.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class RebaseEditCommand extends RebaseInteractiveCommand {
    final CommitId commit;
    final boolean rewriteHistory;
    final ConfirmationHandler store;

    RebaseEditCommand(final RepoKey repoKey, final CommitId commit, final RepoContext2 context, final ConfirmationHandler options, final boolean amend, final CommitId targetCommit, final boolean rewriteHistory, final ConfirmationHandler store) {
        super(repoKey, commit, context, options, amend);
        // createEdit passes the same commit here and as the superclass's first commit, and its
        // amend argument ends up as rewriteHistory.
        this.commit = targetCommit;
        this.rewriteHistory = rewriteHistory;
        this.store = store;
    }

    @NotNull
    @Override
    protected RebaseExecutor createRunner(@NotNull final GitCommand2 command, @NotNull final RepoContext4 context) {
        final RebaseExecutor rebaseExecutor = RebaseExecutor.create(this.commit, context, command);
        return rebaseExecutor;
    }

    @Override
    protected void afterRebase(@NotNull final CommitId commit, final RefKeyPath refPath, @NotNull final RepoContext4 context, @NotNull final GitCommand2 command) throws GitException2 {
        final RepoKey repoKey = context.getRepoKey();
        final Path path = RepoConfig.findGitDir(repoKey.getPath());
        // Only with rewriteHistory is the monitor recorded and the state key derived from the
        // repository config stored under the repo key.
        if (this.rewriteHistory) {
            context.getCommandLog().record(command.getMonitor());
            this.store.put(repoKey, RepoState.keyOf(context.getRepoConfig()));
        }
        FileOps.apply(this.rewriteHistory, path);
    }
}
