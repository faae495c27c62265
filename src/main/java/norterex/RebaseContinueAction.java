/*
 * A repository command that finishes the current rebase step and continues the rebase. When the
 * working tree is not clean, it refuses on conflicts and asks how to treat untracked files. It
 * then stages the changes and, when needed, commits them with the rebase's stored message before
 * telling the rebase command to continue. Afterwards it passes the repository key to the
 * confirmation handler and refreshes the cached repository state. The static conflictCheck gives a
 * UI-side early error for the same conflict condition.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RebaseContinueAction extends RepoCommand {

    private final ConfirmationHandler finisher;
    private final boolean checkDirty;
    /**
     * The UI context that UntrackedFilesQuestion also uses to build its dialog.
     */
    final UiContext reporter;

    @Nullable
    public static EdtTask conflictCheck(GitFlowContext repository) {
        if (!repository.hasConflicts()) {
            return null;
        }
        return ui -> MessageBox.showError("sgRebaseContinueConflicts", Labels.getTitle(), "Can't continue rebase with conflicts.",
                "Please resolve all conflicts before continuing the rebase.", false, ui);
    }

    public RebaseContinueAction(RepoKey key, RepoContext2 basePage, @NotNull ConfirmationHandler finisher, boolean checkDirty, UiContext reporter) {
        super(key, basePage);

        if (finisher == null){
            $$$reportNull$$$0(0);
        }

        this.finisher = finisher;
        this.checkDirty = checkDirty;
        this.reporter = reporter;
    }

    @Override
    protected boolean execute(RefKeyPath refKey, RepoContext4 context, GitCommand2 command, CommandResult commandResult) throws GitException2 {
        logger.debug("Rebase continue " + refKey);

        final ProgressMonitor3 progressMonitor = command.getMonitor();
        DiffStatusCommand diffStatusCommand = context.getStatusCommand();
        // Staging and committing happen only for a dirty tree; a clean tree goes straight to
        // continuing the rebase.
        if (!diffStatusCommand.isWorkingTreeClean(checkDirty, IgnoreSubmodules.DIRTY)) {
            if (diffStatusCommand.hasConflicts()) {
                throw new GitException2("Can't continue rebase with conflicts.", "Please resolve all conflicts before continuing the rebase.");
            }

            // This default stands when there are no untracked files, and then no question is
            // asked.
            boolean preserveUntracked = true;
            if (context.getStatusCommand().getUntrackedFiles().size() > 0) {
                UntrackedFilesQuestion question = new UntrackedFilesQuestion(this);
                int answer = question.ask();
                // Answer 8 sets preserveUntracked and answer 4 clears it. Any other answer throws
                // AuthException before anything is staged.
                if (answer == 8) {
                    preserveUntracked = true;
                } else if (answer == 4) {
                    preserveUntracked = false;
                } else {
                    throw new AuthException();
                }
            }

            context.getIndexCommand().addChanges(progressMonitor, preserveUntracked);

            RepoConfig repoConfig = context.getRepoConfig();

            // Commits only when a rebase commit is recorded, it differs from HEAD and the
            // configuration allows committing. Otherwise the staged changes reach continueRebase
            // uncommitted.
            final CommitId commit = RebaseCommitInfo.getCommit(repoConfig);
            final CommitId head = repoConfig.getHeadCommit();
            if ((commit != null) && !Objects.equals(commit, head) && repoConfig.canCommit()) {
                String message = RebaseCommitInfo.getMessage(repoConfig);
                context.getCommitCommand().commit(message, false, false, false, false, false, null, progressMonitor, CommandResult.DEFAULT);
            }
        }

        context.getRebaseCommand().continueRebase(progressMonitor);

        RepoKey repoKey = context.getRepoKey();
        // Runs only after continueRebase returns; an exception from that call skips both the
        // handler and the refresh.
        this.finisher.handle(repoKey);

        RepositoryStates.get(repoKey).refresh();

        return true;
    }

    /**
     * Always throws IllegalArgumentException for finisher, the constructor's third parameter
     * (position 2).
     */
    private static void $$$reportNull$$$0(int n) {
        String str = String.format("Argument %s for @NotNull parameter must not be null", "2");
        throw new IllegalArgumentException(str);
    }
}
