/*
 * A dialog offering three ways to handle a merge request: merge locally, merge on the GitLab
 * server, or mark it merged on the server. createControl builds three radio options with hint
 * texts and a commit message editor that is enabled only while the server option is selected.
 * okPressed records the chosen mode, and for the server option the editor text, before the base
 * class closes the dialog. MergeModeDispatcher then reads getMergeMode and getCommitMessage, so
 * those getters are meaningful only after OK.
 */
package norterex;

import java.util.Collections;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class MergeRequestMergeDialog extends BaseDialog {

  private final MergeMessageField commitMessageEditor;
  private OptionSelector localRadio;
  private OptionSelector serverRadio;
  private OptionSelector closeRadio;
  /**
   * Starts as the message passed in, pre-filled into the editor; only a server-mode OK replaces it
   * with the editor text.
   */
  private String commitMessage;
  /**
   * Stays null until okPressed sets it.
   */
  private MergeMode mergeMode;

  public MergeRequestMergeDialog(@NotNull ApiSession project, @Nullable String commitMessage, @NotNull CommitContext context, @NotNull HelpContext helpContext, @NotNull UiContext monitor) {
    super(268437616, "sgGitLabMergeRequestMerge", "Merge a Merge Request", "Choose how to merge the selected Merge Request.", monitor);

    this.commitMessage = commitMessage;
    // The editor is built in the constructor but gets its control only in createControl, so the
    // radios must exist before updateMessageEnabled first runs there.
    this.commitMessageEditor = new MergeMessageField(CommitMenus.createCommitMenuWith("Additional Commit Message", project.getRepository(), project.getWorkingTree(), context, null, null, CommitMenus.acceptNone(), true, Collections.emptyList(), monitor));

    this.setImage(DialogTexts.getImage(GitLabMergeRequestNames.gitLabNames));
    this.getOkButton().setText(DialogTexts.getMergeButtonText());
    this.setHelpTopic("gitLab.mergeRequestMerge", 400, helpContext);
  }

  @Override
  @NotNull
  protected Control createControl(@NotNull Composite parent) {

    final Composite rootPanel = LayoutUtil.createComposite(parent);

    final LayoutHint radioLabelStyle = new LayoutHint();

    localRadio = new OptionSelector("Merge to Local Repository", radioLabelStyle, rootPanel);
    String localExplanation = "To locally check how a Merge Request integrates with the latest commits, choose this option.";

    serverRadio = new OptionSelector("Merge on GitLab Server", radioLabelStyle, rootPanel);
    String serverExplanation = "If your are fine with the Merge Request changes, choose this option to perform the merge directly on the GitLab server.";

    closeRadio = new OptionSelector("Mark as merged on GitLab Server", radioLabelStyle, rootPanel);
    String closeExplanation = "If you have integrated the Merge Request manually, choose this option to close the Merge Request on the server.";

    // Every radio change re-evaluates whether the message editor is enabled.
    final ChangeHandler statusChangeHandler = __ -> this.updateMessageEnabled();
    localRadio.addChangeHandler(statusChangeHandler);
    serverRadio.addChangeHandler(statusChangeHandler);
    closeRadio.addChangeHandler(statusChangeHandler);

    final Control messageEditorControl = this.commitMessageEditor.create(this.getDialogSettings(), null, rootPanel);
    localRadio.addChangeHandler(this.changeHandler);
    serverRadio.addChangeHandler(this.changeHandler);
    closeRadio.addChangeHandler(this.changeHandler);
    this.commitMessageEditor.addChangeHandler(this.changeHandler);
    // Pre-fills the editor, then syncs its enabled state with the current radio selection.
    this.commitMessageEditor.setText(this.commitMessage);
    this.updateMessageEnabled();

    // Hint labels wrap at 400 units scaled by the zoom factor, e.g. zoom 2 gives 800.
    int hintWidth = 400 * TextPresenter.getZoomFactor(rootPanel);

    final FileChooserBinder builder = FileChooserBinder.create(rootPanel);
    builder.removeMargins();
    builder.setDefaultSpacing();

    // Each radio spans both columns from column 0, while its hint and the message editor sit in
    // column 1, indenting them under their radio.
    builder.addSpanned(localRadio.getControl(), builder.currentRow(), 0, 1, 2, false, true, false, false);
    builder.nextRow();
    builder.add(ControlFactory.createHintLabel(localExplanation, ImageLoader.getInstance().getHintFont(), hintWidth, rootPanel), builder.currentRow(), 1, false, true, false, false);

    builder.nextGroup();
    builder.addSpanned(serverRadio.getControl(), builder.currentRow(), 0, 1, 2, false, true, false, false);
    builder.nextRow();
    builder.add(ControlFactory.createHintLabel(serverExplanation, ImageLoader.getInstance().getHintFont(), hintWidth, rootPanel), builder.currentRow(), 1, false, true, false, false);
    builder.nextRow();
    builder.addFilled(messageEditorControl, builder.currentRow(), 1);

    builder.nextGroup();
    builder.addSpanned(closeRadio.getControl(), builder.currentRow(), 0, 1, 2, false, true, false, false);
    builder.nextRow();
    builder.add(ControlFactory.createHintLabel(closeExplanation, ImageLoader.getInstance().getHintFont(), hintWidth, rootPanel), builder.currentRow(), 1, false, true, false, false);

    return rootPanel;
  }

  @Override
  protected void okPressed() {
    // Checked in order; if no radio is selected CommitNetException is thrown and the dialog is not
    // closed.
    if (localRadio.isSelected()) {
      this.mergeMode = MergeMode.LOCAL;
    } else if (serverRadio.isSelected()) {
      this.mergeMode = MergeMode.SERVER;
      commitMessage = commitMessageEditor.getText();
    } else if (closeRadio.isSelected()) {
      this.mergeMode = MergeMode.CLOSE;
    } else {
      throw new CommitNetException();
    }
    super.okPressed();
  }

  @Override
  protected void buttonPressed(int buttonID) {
    // The editor's history is saved after any button press, including cancel, once the base
    // handling has run.
    super.buttonPressed(buttonID);
    this.commitMessageEditor.saveHistory();
  }

  public String getCommitMessage() {
    // An empty message is turned into null, so the server merge job gets null rather than "".
    return StringUtils.emptyToNull(this.commitMessage);
  }

  @NotNull
  public MergeMode getMergeMode() {
    final MergeMode mergeMode = this.mergeMode;
    return mergeMode;
  }

  // The additional commit message only applies to merging on the server.
  private void updateMessageEnabled() {
    // The check runs against the server radio alone, so switching to local or close disables the
    // editor.
    this.commitMessageEditor.setEnabled(this.serverRadio.isSelected());
  }
}
