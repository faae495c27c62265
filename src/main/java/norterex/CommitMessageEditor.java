/*
 * Rewords an outgoing commit. canEdit accepts only selections whose value is an outgoing commit
 * item. editMessage opens a dialog seeded with that commit's message, splits the trimmed result
 * into subject and body, and queues a rewrite job on the git context. The job's callback posts a
 * full refresh to the UI thread. askMessage offers the same dialog on its own. The dialog refuses
 * a blank message and copies the text out of its widget only when OK is pressed.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Rewords a commit of the current branch: asks for the new message and rewrites the history from that commit on.
 */
final class CommitMessageEditor {

    private final RepoEnvironment environment;
    private final ViewSettings store;

    CommitMessageEditor(@NotNull ActionBase action, @NotNull Object factory, @NotNull MessageTemplates templates, @NotNull ViewSettings store,
                        @NotNull RepoEnvironment environment, @NotNull Object refs, @NotNull RepoEnvironment context) {
        this.environment = environment;
        this.store = store;
    }

    @Nullable
    ContributionAction configure(@NotNull ActionBase action) {
        // Only sets the action's label and description; null means no contribution action is
        // added.
        action.setText(ButtonLabels.label("Edit Commit Message"));
        action.setDescription("Edit the message of the selected commit of the current branch.");
        return null;
    }

    boolean canEdit(@NotNull ItemSelection selection) {
        return selection.getValue() instanceof OutgoingCommitItem;
    }

    void editMessage(@NotNull ItemSelection selection) {
        // The type check is repeated here, so a call without canEdit does nothing for other
        // values.
        if (!(selection.getValue() instanceof OutgoingCommitItem)) {
            return;
        }
        OutgoingCommitItem commit = (OutgoingCommitItem) selection.getValue();
        UiContext ui = environment.getUiContext();
        MessageDialogPage dialog = new MessageDialogPage(commit.getMessage(), store, ui);
        // Cancelling leaves the commit untouched.
        if (dialog.open() != OptionPage.OK) {
            return;
        }
        String message = dialog.message.trim();
        int end = message.indexOf('\n');
        // The subject is the first line and the body the rest, each trimmed. "Fix bug\n\n  details
        // " gives subject "Fix bug" and body "details"; text with no newline becomes the whole
        // subject with an empty body.
        String subject = end < 0 ? message : message.substring(0, end).trim();
        String body = end < 0 ? "" : message.substring(end + 1).trim();
        // The callback wraps the refresh in AppServices.runOnUiThread, so views are refreshed on
        // the UI thread.
        EditCommitMessageWithCallback rewrite = new EditCommitMessageWithCallback(commit.getRepository(), commit.getCommitId(), subject, body, environment.getGitContext(),
                                                                                  environment.getFileHistory(), () -> AppServices.runOnUiThread(environment.getRefresher()::refreshAll), ui);
        environment.getGitContext().run(rewrite, new ActionLabel("Edit Commit Message"));
    }

    /** Asks for a commit's new message, starting from {@code original}: the trimmed message, null when cancelled. */
    @Nullable
    static String askMessage(@NotNull String original, @NotNull ViewSettings store, @NotNull UiContext ui) {
        MessageDialogPage dialog = new MessageDialogPage(original, store, ui);
        // The text is trimmed on OK; any other result returns null.
        return dialog.open() == OptionPage.OK ? dialog.message.trim() : null;
    }

    /** The dialog with the message to edit. */
    private static final class MessageDialogPage extends BaseDialog {
        private final String original;
        private Text text;
        private String message;

        MessageDialogPage(@NotNull String original, @NotNull ViewSettings store, @NotNull UiContext ui) {
            super(DEFAULT_SHELL_STYLE | SWT.RESIZE, QUESTION, "sgHistoryEditCommitMessage", "Edit Commit Message", "Enter the new message of the commit.", null, ui);
            this.original = original;
            // Starts as the original, so the field holds the original until OK copies the edited
            // text.
            this.message = original;
            getOkButton().setText("Edit");
            bindSettings("editCommitMessage", store);
        }

        @Override
        protected Control createControl(@NotNull Composite parent) {
            text = new Text(parent, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
            GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
            data.heightHint = 140;
            data.widthHint = 450;
            text.setLayoutData(data);
            text.setText(original);
            return text;
        }

        @Override
        protected void buttonPressed(int buttonId) {
            // Blank or whitespace-only text shows an error and skips super, which keeps the dialog
            // open.
            if (buttonId == OK && text.getText().trim().isEmpty()) {
                MessageBox.showError("sgHistoryEditCommitMessageEmpty", "Edit Commit Message", "Please enter a commit message.", null, false, uiContext);
                return;
            }
            super.buttonPressed(buttonId);
        }

        @Override
        protected void okPressed() {
            // The text is copied while the widget still exists, so the message field can be read
            // after open returns.
            message = text.getText();
        }
    }
}
