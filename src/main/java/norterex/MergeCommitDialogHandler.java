/*
 * Handles the commit dialog while the repository is in a merge, cherry-pick or revert state. It
 * stores the dialog's message among the session's recent messages, then runs a commit job with an
 * empty file list through the git context, using the dialog's sign-off, hook and author settings.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * The user committed a merge (cherry-pick, revert) in the commit dialog: commits the index, which git requires in
 * this state, and remembers the message.
 */
final class MergeCommitDialogHandler extends AbstractTask {

    private final CommitAction owner;
    private final CommitDialog dialog;
    private final GitFlowContext session;
    private final CommitMessages messageSource;

    MergeCommitDialogHandler(@NotNull CommitAction owner, @NotNull CommitDialog dialog, @NotNull GitFlowContext session, @NotNull CommitMessages messageSource,
                             @NotNull RepositoryStateType stateType, @NotNull CommitContents transfer) {
        this.owner = owner;
        this.dialog = dialog;
        this.session = session;
        this.messageSource = messageSource;
    }

    @Override
    protected void execute() {
        // The message is recorded before the job is handed on, so it stays among the recent
        // messages even if the commit then fails.
        String message = dialog.getCommitMessage();
        messageSource.addRecentMessage(session, message);
        owner.environment.getGitContext().run(new CommitDialogHandler.CommitJob(session, Collections.emptyList(), message, false, dialog.isSignOff(), dialog.isBypassHooks(),
                                                                                 dialog.getAuthor(), true), new ActionLabel("Commit"));
    }
}
