/*
 * Dialog that asks how a pull request should be merged: locally, on the GitHub server, or by
 * marking it merged and closing it. The commit message field is enabled only while the server
 * option is selected. On OK, the selected option is stored in mergeChoice, and the field text is
 * captured only for a server merge. MergeChoiceTask reads both values afterwards through the
 * getters. Closing the dialog saves the message field's history.
 */
package norterex;

import java.util.Collections;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class MergePullRequestPage extends AbstractDialog {
    private final MergeMessageField commitMessageField;
    private OptionSelector localOption;
    private OptionSelector serverOption;
    private OptionSelector closeOption;
    private String commitMessage;
    private MergeMode mergeChoice;

    /**
     * The initial commit message is the field's starting text; the wizard passes the pull request
     * title.
     */
    public MergePullRequestPage(@NotNull ApiSession repository, @Nullable String commitMessage,
                                @NotNull CommitContext commitContext, @NotNull SettingsStore credentialStore,
                                @NotNull UiContext ui) {
        super(268437616, "sgGitHubPullRequestMerge", "Merge a Pull Request", "Choose how to merge the selected Pull Request.", ui);
        this.commitMessage = commitMessage;
        this.commitMessageField = new MergeMessageField(CommitMenus.createCommitMenuWith("Additional Commit Message", repository.getRepository(), repository.getWorkingTree(),
                commitContext, null, null, CommitMenus.acceptNone(),
                true, Collections.emptyList(), ui));
        this.setTitleImage(HostingImages.forTerms(GitHubTerms.terms));
        this.getHeader().setImage(HostingImages.getDefault());
        // The dialog size is stored under this key, with 400 as the base width.
        this.setSizeSettings("gitHub.pullRequestMerge", 400, credentialStore);
    }

    @Override
    @NotNull
    protected Control createControl(@NotNull Composite parent) {
        Composite container = LayoutUtil.createContainer(parent);
        LayoutHint group = new LayoutHint();
        this.localOption = new OptionSelector("Merge to Local Repository", group, container);
        this.serverOption = new OptionSelector("Merge on GitHub Server", group, container);
        this.closeOption = new OptionSelector("Mark as merged on GitHub Server", group, container);
        // Whenever any of the three options changes, the message field's enabled state is
        // recomputed.
        ChangeHandler changeHandler = (event) -> this.updateCommitMessageEnabled();
        this.localOption.addChangeHandler(changeHandler);
        this.serverOption.addChangeHandler(changeHandler);
        this.closeOption.addChangeHandler(changeHandler);
        // The field's control is created before the dialog's change listener is attached to it.
        Control messageControl = this.commitMessageField.createControl(this.getDialogSettings(), null, container);
        // The options and the message field also notify the dialog's own change listener, so the
        // dialog reacts to selection and text edits.
        this.localOption.addChangeHandler(super.changeListener);
        this.serverOption.addChangeHandler(super.changeListener);
        this.closeOption.addChangeHandler(super.changeListener);
        this.commitMessageField.addListener(super.changeListener);
        // The initial text is set and the enabled state is computed once here, before the user
        // changes any option.
        this.commitMessageField.setText(this.commitMessage);
        this.updateCommitMessageEnabled();
        // The label width scales with zoom, so a factor of 2 gives 800.
        int width = 400 * TextPresenter.getZoomFactor(container);
        FileChooserBinder layout = FileChooserBinder.create(container);
        // Two columns: each option spans both from column 0, while its description and the message
        // field sit in the second column under an indent.
        layout.addIndentColumn();
        layout.addFillColumn();
        layout.add(this.localOption.getControl(), layout.getRow(), 0, 1, 2, false, true, false, false);
        layout.nextRow();
        layout.add(ControlFactory.createLabel("To locally check how a Pull Request integrates with the latest commits, choose this option.", ImageLoader.getInstance().getSmallFont(), width, container), layout.getRow(), 1, false, true, false, false);
        layout.nextRowWithGap();
        layout.add(this.serverOption.getControl(), layout.getRow(), 0, 1, 2, false, true, false, false);
        layout.nextRow();
        layout.add(ControlFactory.createLabel("If your are fine with the Pull Request changes, choose this option to perform the merge directly on the GitHub server.", ImageLoader.getInstance().getSmallFont(), width, container), layout.getRow(), 1, false, true, false, false);
        layout.nextRow();
        layout.add(messageControl, layout.getRow(), 1);
        layout.nextRowWithGap();
        layout.add(this.closeOption.getControl(), layout.getRow(), 0, 1, 2, false, true, false, false);
        layout.nextRow();
        layout.add(ControlFactory.createLabel("If you have integrated the Pull Request manually, choose this option to close the Pull Request on the server.", ImageLoader.getInstance().getSmallFont(), width, container), layout.getRow(), 1, false, true, false, false);
        return container;
    }

    @Override
    protected void okPressed() {
        // The options are checked in order local, server, close. With none selected,
        // CommitNetException is thrown and super.okPressed is not reached.
        if (this.localOption.isSelected()) {
            this.mergeChoice = MergeMode.LOCAL;
        } else if (this.serverOption.isSelected()) {
            this.mergeChoice = MergeMode.SERVER;
            // Only a server merge takes the edited text; for the other choices the constructor's
            // message remains.
            this.commitMessage = this.commitMessageField.getText();
        } else {
            if (!this.closeOption.isSelected()) {
                throw new CommitNetException();
            }

            this.mergeChoice = MergeMode.CLOSE;
        }

        super.okPressed();
    }

    @Override
    public void close(int state) {
        // The field history is saved after the dialog has closed.
        super.close(state);
        this.commitMessageField.saveHistory();
    }

    public String getCommitMessage() {
        // Returns the stored message after StringUtils.normalize.
        return StringUtils.normalize(this.commitMessage);
    }

    @NotNull
    public MergeMode getMergeChoice() {
        // Set only by okPressed, so it is read after the dialog has been confirmed.
        return this.mergeChoice;
    }

    // the commit message only applies to a merge on the server
    private void updateCommitMessageEnabled() {
        this.commitMessageField.setEnabled(this.serverOption.isSelected());
    }
}
