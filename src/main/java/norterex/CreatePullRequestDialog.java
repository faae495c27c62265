/*
 * Builds the pull request form and holds the user's choices for reading afterwards. The
 * constructor flattens the entries into one target per repository and branch name. createControl
 * shows these in a read-only combo next to title, description and draft inputs. updateOkButton
 * enables Create only while the branch is pushed, a target exists and the title is not blank.
 * okPressed copies the widgets' values into fields that the getters return, and it remembers the
 * draft choice in the view settings under DRAFT_KEY.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks for the target branch, title and description of a GitHub pull request for the branch {@code mergeRef}.
 * {@code entries} holds (repository, branch names, remote info) triples: the repositories the request may target.
 */
final class CreatePullRequestDialog extends BaseDialog {
    private static final String DRAFT_KEY = "github.createPullRequest.draft";

    private final List<RepositoryBranch> targets = new ArrayList<>();
    private final @NotNull BranchName mergeRef;
    private final boolean branchPushed;
    private final @Nullable String message;
    private final @NotNull ViewSettings settings;
    private Combo targetCombo;
    private Text titleText;
    private Text descriptionText;
    private Button draftButton;
    private RepositoryBranch target;
    private String title;
    private String description;
    private boolean draft;

    /** {@code remoteBranches}: the branch names of {@code repository}; the request needs {@code mergeRef} among them. */
    CreatePullRequestDialog(@NotNull Set entries, @NotNull BranchName mergeRef, @NotNull List remoteBranches, @NotNull GithubRepository repository,
                            @Nullable String message, @NotNull AppContext preferences, @NotNull UiContext ui) {
        super(DEFAULT_SHELL_STYLE | SWT.RESIZE, "sgGitHubCreatePullRequest", "Create Pull Request",
              "Create a pull request on GitHub for branch '" + mergeRef.getName() + "' of " + repository.getDisplayName() + ".", ui);
        this.mergeRef = mergeRef;
        // The branch counts as pushed only when its plain name is among remoteBranches; otherwise
        // a warning is shown and Create stays disabled for the dialog's lifetime.
        this.branchPushed = remoteBranches.contains(mergeRef.getName());
        this.message = message;
        this.settings = preferences.getViewSettings();
        // Each entry pairs a HostedRepository (first) with a list of branch name strings (second),
        // so a repository listing two branches yields two targets, in the order the set and lists
        // iterate.
        for (Object item : entries) {
            TreeEntry entry = (TreeEntry)item;
            for (Object branch : (List)entry.second) {
                targets.add(new RepositoryBranch((HostedRepository)entry.first, BranchName.of((String)branch)));
            }
        }
        getOkButton().setText("Create");
    }

    @Override
    @NotNull
    protected Control createControl(@NotNull Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(new GridLayout(2, false));

        new Label(panel, SWT.NONE).setText("Target:");
        targetCombo = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
        targetCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        for (RepositoryBranch branch : targets) {
            targetCombo.add(branch.toString());
        }
        // With no targets the combo stays empty and unselected, and updateOkButton keeps Create
        // disabled.
        if (!targets.isEmpty()) {
            targetCombo.select(0);
        }

        new Label(panel, SWT.NONE).setText("Title:");
        titleText = new Text(panel, SWT.BORDER | SWT.SINGLE);
        titleText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // The title starts as the branch name, so Create can be enabled at once when the other
        // conditions hold.
        titleText.setText(mergeRef.getName());

        Label descriptionLabel = new Label(panel, SWT.NONE);
        descriptionLabel.setText("Description:");
        descriptionLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        descriptionText = new Text(panel, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        GridData descriptionData = new GridData(SWT.FILL, SWT.FILL, true, true);
        descriptionData.widthHint = 400;
        descriptionData.heightHint = 120;
        descriptionText.setLayoutData(descriptionData);
        if (message != null) {
            descriptionText.setText(message);
        }

        new Label(panel, SWT.NONE);
        draftButton = new Button(panel, SWT.CHECK);
        draftButton.setText("Create as draft");
        draftButton.setSelection(settings.getBoolean(DRAFT_KEY, false));

        if (!branchPushed) {
            Label warning = new Label(panel, SWT.WRAP);
            warning.setText("Branch '" + mergeRef.getName() + "' is not on GitHub yet: push it first.");
            warning.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        }
        // Only title edits re-check the button, because the other two conditions cannot change
        // while the dialog is open; the call below sets the initial state.
        titleText.addModifyListener(e -> updateOkButton());
        updateOkButton();
        return panel;
    }

    private void updateOkButton() {
        getOkButton().setEnabled(branchPushed && !targets.isEmpty() && !titleText.getText().trim().isEmpty());
    }

    @Override
    protected void okPressed() {
        int index = targetCombo.getSelectionIndex();
        // getSelectionIndex returns -1 when nothing is selected, and Math.max then falls back to
        // the first target; Create is enabled only when targets is non-empty, so index 0 exists.
        target = targets.get(Math.max(index, 0));
        // The title is stored trimmed, matching the blank check in updateOkButton, while the
        // description is kept exactly as typed.
        title = titleText.getText().trim();
        description = descriptionText.getText();
        draft = draftButton.getSelection();
        // Saving the choice makes it the check box's starting state the next time the dialog is
        // built.
        settings.setBoolean(DRAFT_KEY, draft);
    }

    /** The chosen target branch; set once the dialog has been confirmed. */
    @NotNull
    public RepositoryBranch getTarget() {
        // target is assigned only in okPressed, so before confirmation this passes null to
        // Check.notNull.
        return Check.notNull(target);
    }

    public boolean isDraft() {
        return draft;
    }

    /** The title (first) and the description (second). */
    @NotNull
    public ConfirmActionPair getTitleAndDescription() {
        // Both values are null until okPressed has run.
        return new ConfirmActionPair(title, description);
    }
}
