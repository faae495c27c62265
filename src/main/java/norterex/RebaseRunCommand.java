/*
 * Runs an interactive rebase whose runner is a RebaseExecutor. The constructor hands its first
 * five arguments to the superclass and keeps the rebase settings, commit context and UI context
 * for createRunner.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RebaseRunCommand extends RebaseInteractiveCommand {
    final RebaseSettings repo;
    final CommitContext settings;
    final UiContext progress;

    RebaseRunCommand(final RepoKey repoKey, final CommitId commit, final RepoContext2 context, final ConfirmationHandler options, final boolean amend, final RebaseSettings repo, final CommitContext settings, final UiContext progress) {
        super(repoKey, commit, context, options, amend);
        this.repo = repo;
        this.settings = settings;
        this.progress = progress;
    }

    @NotNull
    @Override
    protected RebaseExecutor createRunner(@NotNull final GitCommand2 command, @NotNull final RepoContext4 context) {
        // Combines the command and context from the superclass with the three stored fields.
        final RebaseExecutor rebaseExecutor = RebaseExecutor.create(context, this.repo, this.settings, command, this.progress);
        return rebaseExecutor;
    }
}
