/*
 * Runs one branch action through a rebase executor built from the command's settings, its UI
 * context and the git command, passing null where the interactive commands pass their amend flag.
 * An executor failure the executor reports as abortable becomes a false result instead of an
 * exception; any other failure propagates.
 */
package norterex;

class RebaseActionCommand extends RepoCommand {
    final RebaseSettings repo;
    final CommitContext settings;
    final UiContext progress;
    final Branch action;

    RebaseActionCommand(final RepoKey repoKey, final RepoContext2 context, final RebaseSettings repo, final CommitContext settings, final UiContext progress, final Branch action) {
        super(repoKey, context);
        this.repo = repo;
        this.settings = settings;
        this.progress = progress;
        this.action = action;
    }

    @Override
    protected boolean execute(final RefKeyPath refPath, final RepoContext4 context, final GitCommand2 command, final CommandResult result) throws GitException2 {
        final RebaseExecutor executor = RebaseExecutor.create(context, this.repo, this.settings, command, this.progress);
        final ProgressMonitor3 progress = command.getMonitor();
        try {
            executor.run(this.action, null, result, progress, context);
        } catch (GitException2 e) {
            if (executor.isAbortable()) {
                return false;
            }
            throw e;
        } finally {
            // Closed on success, on abort and on rethrow alike.
            executor.close();
        }
        // Reached only when run returned without throwing.
        new RepoRefresher(context).refresh();
        return true;
    }
}
