/*
 * Applies a revision handler to the selection. When the focused tree item yields a commit id, that
 * commit is the target; otherwise the handler's default applies. The action is applicable whenever
 * the handler is available, and it can run when the default applies or such a commit id exists.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RevisionAction
  extends ModelAction<SelectionModel>
{
  private final RevisionHandler handler;

  public RevisionAction(@NotNull RepoEnvironment environment, @NotNull SelectionModel selection)
  {
    super(selection);

    this.handler = new RevisionHandler(environment);

    updateState();
  }

  @Override
  protected boolean isApplicable(@NotNull SelectionModel wishModel)
  {
    return handler.isAvailable(wishModel);
  }

  @Override
  protected boolean canApply(@NotNull SelectionModel wishModel)
  {
    if (!handler.isAvailable(wishModel)) {
      return false;
    }

    return handler.canApplyDefault(wishModel) || findTargetCommit(wishModel) != null;
  }

  @Override
  protected void apply(@NotNull SelectionModel wishModel)
  {
    // A null commit id, from no focus or from a focus without one, falls back to applyDefault.
    final CommitId base = findTargetCommit(wishModel);
    if (base != null) {
      handler.applyTo(base, wishModel);
    } else {
      handler.applyDefault(wishModel);
    }
  }

  @Nullable
  private CommitId findTargetCommit(@NotNull SelectionModel wishModel)
  {
    final TreeItem focus = wishModel.getFocusedItem(false);
    return focus != null
               ? focus.getCommitId()
               : null;
  }
}
