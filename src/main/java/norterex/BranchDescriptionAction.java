/*
 * Copies the description of the selected graph node into the pending commit message of the
 * selected context, and can then bring up a details popup. isEnabledFor and runFor make the same
 * two selection lookups, so the action is enabled exactly when runFor can get past its null checks
 * on them. The popup step runs only when popupEnabled was set at construction and the popup
 * factory finds a selection.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class BranchDescriptionAction
  extends FileActionBase
{

  private final ViewContext context;
  private final LogLoader popupFactory;
  private final CommitMessages commitEditor;
  private final StatusBar statusBar;
  private final boolean popupEnabled;

  public BranchDescriptionAction(@NotNull ViewContext context,
                                 @NotNull SelectionModel selection,
                                 @NotNull LogLoader popupFactory,
                                 @NotNull CommitMessages commitEditor,
                                 @NotNull StatusBar statusBar,
                                 boolean popupEnabled)
  {
    super(selection);

    this.context = context;
    this.popupFactory = popupFactory;
    this.commitEditor = commitEditor;
    this.statusBar = statusBar;
    this.popupEnabled = popupEnabled;

    init();
  }

  @Override
  protected boolean isEnabledFor(@NotNull SelectionModel wishModel)
  {
    if (wishModel.getContext(false) == null) {
      return false;
    }
    return wishModel.getNode(false, false, true) != null;
  }

  @Override
  protected void runFor(@NotNull SelectionModel wishModel)
  {
    final GitFlowContext gitFlowContext = wishModel.getContext(false);
    final GraphNode2 item = wishModel.getNode(false, false, true);
    // The context and node are fetched again here rather than reused from isEnabledFor, so each is
    // null-checked again.
    if (gitFlowContext == null) {
      return;
    }
    if (item == null) {
      return;
    }

    final String description = item.getDescription();
    if (description == null) {
      return;
    }

    final String trimmed =
        StringUtils.trim(Constants2.normalize(description), /*NON-NLS*/" \t\r\n", false, true);

    // The message is set before the popupEnabled check, so it is stored even when no popup is
    // shown.
    commitEditor.setPendingMessage(gitFlowContext, trimmed);

    if (!popupEnabled) {
      return;
    }

    final Selection popup = popupFactory.findSelection(SelectionMode.SET, true);
    if (popup == null) {
      return;
    }

    statusBar.select("details");
    popup.setActive(false);
    context.show(popup, true, null);
  }
}
