/*
 * Builds an SWT dialog that gathers a commit message and commit options for a set of files, checks
 * the input when a commit button is pressed, and exposes the accepted values through getters.
 * createControl lays out the message menu, message box, file list, option checkboxes, optional
 * author field and optional push panel in a two-column grid. buttonPressed validates the input and
 * routes Commit & Push through the same path as OK. okPressed copies the widget values into fields
 * and saves the sign-off choice, and the getters return those captured values.
 */
package norterex;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commit dialog: the message (with recent, template, pending and merge messages to pick from), the files,
 * and the options amend, sign-off, bypass hooks and author.
 */
final class CommitDialog extends BaseDialog {

    /**
     * Matches "Name <mail>" with optional surrounding spaces. For "  Name <mail> " group 1 is
     * "Name", because the lazy group leaves the trailing spaces to the following \s*, and group 2
     * is "mail".
     */
    private static final Pattern AUTHOR = Pattern.compile("\\s*(.*?)\\s*<([^>]*)>\\s*");
    private static final String SIGN_OFF_KEY = "commit.signOff";
    /**
     * Button id of Commit & Push. buttonPressed records it in push and then treats it as OK.
     */
    private static final int COMMIT_AND_PUSH = 16;

    private final CommitContents files;
    private final boolean allowAmend;
    private final boolean allowBypassHooks;
    @Nullable
    private final String requestedAuthor;
    private final boolean bypassHooksDefault;
    private final List extra;
    @Nullable
    private final PushInfoPanel pushInfo;
    private final CommitOptions options;
    private final ViewSettings store;
    private final CommitContext commitContext;
    @Nullable
    private final GitFlowContext session;

    private Text messageText;
    private Button amendCheck;
    private Button signOffCheck;
    private Button bypassHooksCheck;
    private Text authorText;

    private String message = "";
    private boolean amend;
    private boolean signOff;
    private boolean bypassHooks;
    @Nullable
    private String author;
    private boolean push;

    CommitDialog(@NotNull CommitContents contents, @NotNull CommitContents changes, boolean disableHooks, boolean mergeContext, boolean showJira,
                 @Nullable String requestedAuthor, boolean skipHooks, @NotNull CommitMessages messageSource, @NotNull List extra,
                 @NotNull CommitContext commitContext, @Nullable Object controller, @Nullable GitFlowContext session,
                 @Nullable PushInfoPanel pushInfo, @NotNull CommitOptions options, @NotNull ViewSettings store, @NotNull UiContext ui) {
        // The title counts the same set that files is given below: the changes when there are any,
        // otherwise the full contents.
        super(DEFAULT_SHELL_STYLE | SWT.RESIZE, QUESTION, "sgCommit", CommitTitle.get(), title(changes.isEmpty() ? contents : changes, mergeContext, session),
              null, ui);
        this.files = changes.isEmpty() ? contents : changes;
        // Amend is offered only outside a merge and only when the repository state is NONE.
        // Otherwise amendCheck stays null, and every later read treats it as unchecked.
        this.allowAmend = !mergeContext && options.getRepositoryState() == RepositoryStateType.NONE;
        this.allowBypassHooks = !disableHooks;
        this.requestedAuthor = requestedAuthor;
        this.bypassHooksDefault = skipHooks;
        this.extra = extra;
        this.pushInfo = pushInfo;
        this.options = options;
        this.store = store;
        this.commitContext = commitContext;
        this.session = session;
        getOkButton().setText("Commit");
    }

    @NotNull
    private static String title(@NotNull CommitContents files, boolean mergeContext, @Nullable GitFlowContext session) {
        // For a repository whose path ends in app the suffix is " to 'app'". Without a session the
        // suffix is empty.
        String target = session != null ? " to '" + session.getRepoKey().getPath().getFileName() + "'" : "";
        if (mergeContext) {
            return "Commit the merge" + target + ".";
        }
        int count = files.getFiles().size();
        // Two files give "Commit 2 files to 'app'."; zero files give "Commit 0 files."
        return count == 1 ? "Commit 1 file" + target + "." : "Commit " + count + " files" + target + ".";
    }

    @Override
    protected Control createControl(@NotNull Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        panel.setLayout(layout);

        // the message menu: the repository's template, "Select from Log", the pending, merge and recent messages
        MenuItemBase messageMenu = CommitMenus.createCommitMenu(null, session, commitContext, extra, uiContext);
        Button messages = new Button(panel, SWT.PUSH);
        messages.setText("Messages...");
        messages.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
        // The menu calls back with the chosen text. The disposal check stops a callback that
        // arrives after the dialog has closed from touching a destroyed widget.
        messages.addListener(SWT.Selection, event -> messageMenu.open(text -> {
            if (!messageText.isDisposed()) {
                messageText.setText(text);
            }
        }, store));

        messageText = new Text(panel, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
        GridData messageData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        messageData.heightHint = 120;
        messageData.widthHint = 450;
        messageText.setLayoutData(messageData);
        String initial = options.getMessage();
        // Entries of extra are cast to ConfirmActionPair, with first holding a label and second
        // the message text.
        ConfirmActionPair first = extra.isEmpty() ? null : (ConfirmActionPair) extra.get(0);
        // When no message is stored, the first extra entry's text becomes the initial message,
        // unless its label equals the label CommitMessages derives from that text, which marks it
        // as a recent message.
        if (initial == null && first != null && !CommitMessages.getLabel(String.valueOf(first.second)).equals(first.first)) { // not a recent message
            initial = String.valueOf(first.second);
        }
        messageText.setText(initial != null ? initial : "");

        org.eclipse.swt.widgets.List fileList = new org.eclipse.swt.widgets.List(panel, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        GridData filesData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        filesData.heightHint = 80;
        fileList.setLayoutData(filesData);
        for (SelectionNode file : files.getFiles()) {
            fileList.add(file.getPath().getPath());
        }

        if (allowAmend) {
            amendCheck = check(panel, "Amend last commit", false);
        }
        // Sign-off starts from the value saved under commit.signOff (false if none), and okPressed
        // writes the final choice back.
        signOffCheck = check(panel, "Add Signed-off-by line", store.getBoolean(SIGN_OFF_KEY, false));
        if (allowBypassHooks) {
            bypassHooksCheck = check(panel, "Bypass commit hooks", bypassHooksDefault);
        }
        // The author field exists only when an author was requested. It starts with that text and
        // can be cleared, in which case no author is captured.
        if (requestedAuthor != null) {
            new Label(panel, SWT.NONE).setText("Author:");
            authorText = new Text(panel, SWT.BORDER | SWT.SINGLE);
            authorText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            authorText.setText(requestedAuthor);
        }
        if (pushInfo != null) {
            pushInfo.createControl(panel).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        }
        return panel;
    }

    @NotNull
    private static Button check(@NotNull Composite parent, @NotNull String text, boolean selected) {
        Button button = new Button(parent, SWT.CHECK);
        button.setText(text);
        button.setSelection(selected);
        button.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
        return button;
    }

    @Override
    @Nullable
    protected Button createButtons(@NotNull DialogButtons buttons, @NotNull PrefStore prefs) {
        // Commit & Push is added only when a push panel exists and reports that it can push.
        if (pushInfo != null && pushInfo.canPush()) {
            createButton("Commit && Push", COMMIT_AND_PUSH, ButtonRole.AFFIRMATION, buttons, prefs);
        }
        return super.createButtons(buttons, prefs);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // push is recorded before the id is remapped, so getPush can later tell which button
        // committed; any other button leaves it false.
        push = buttonId == COMMIT_AND_PUSH;
        buttonId = push ? OK : buttonId;
        if (buttonId == OK) {
            boolean amending = amendCheck != null && amendCheck.getSelection();
            // A blank message is refused unless amend is checked. Returning early keeps the dialog
            // open without passing the press on.
            if (messageText.getText().trim().isEmpty() && !amending) {
                MessageBox.showError("sgCommitNoMessage", CommitTitle.get(), "Please enter a commit message.", null, false, uiContext);
                return;
            }
            // A blank author is allowed and means no author. A non-blank one must match AUTHOR in
            // full, so "Name" without "<mail>" is refused.
            if (authorText != null && !authorText.getText().trim().isEmpty() && !AUTHOR.matcher(authorText.getText()).matches()) {
                MessageBox.showError("sgCommitInvalidAuthor", CommitTitle.get(), "The author must be given as 'Name <email>'.", null, false, uiContext);
                return;
            }
        }
        super.buttonPressed(buttonId);
    }

    @Override
    protected void okPressed() {
        // Copies the widget state into the fields the getters return. Options that were not shown
        // read as false, and a blank author as null.
        message = messageText.getText();
        amend = amendCheck != null && amendCheck.getSelection();
        signOff = signOffCheck.getSelection();
        bypassHooks = bypassHooksCheck != null && bypassHooksCheck.getSelection();
        author = authorText != null && !authorText.getText().trim().isEmpty() ? authorText.getText().trim() : null;
        // The sign-off choice goes to the view settings. The message goes to the options, which
        // createControl reads as the initial text.
        store.setBoolean(SIGN_OFF_KEY, signOff);
        options.setMessage(message);
    }

    /** Opens the dialog; the handler runs if the user commits. */
    void addCloseHandler(@NotNull AbstractTask handler) {
        show(handler);
    }

    @NotNull
    String getCommitMessage() {
        return message;
    }

    /** The push to run after the commit (Commit &amp; Push), null for a plain commit. */
    @Nullable
    PushInfoPanel getPush() {
        return push ? pushInfo : null;
    }

    boolean isAmend() {
        return amend;
    }

    boolean isSignOff() {
        return signOff;
    }

    boolean isBypassHooks() {
        return bypassHooks;
    }

    @NotNull
    CommitContents getFiles() {
        return files;
    }

    /** The author to commit as (with the current time), null for the configured identity. */
    @Nullable
    Credentials2 getAuthor() {
        if (author == null) {
            return null;
        }
        Matcher matcher = AUTHOR.matcher(author);
        // Reparses the stored author. "Name <mail>" yields name "Name" and email "mail", stamped
        // with the current time and the default time zone; text that does not match gives null.
        return matcher.matches() ? new Credentials2(matcher.group(1), matcher.group(2), new Date(), TimeZone.getDefault()) : null;
    }
}
