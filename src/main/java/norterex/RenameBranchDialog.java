/*
 * Rename dialog for a branch: typed text goes through BranchNames.sanitize as it is entered, and
 * the rename itself is delegated to a BranchRenamer.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

final class RenameBranchDialog extends RenameDialogBase {
   private final BranchRenamer renamer;

   public RenameBranchDialog(String repositoryName, BranchRenamer renamer, String oldName, String title, @NotNull UiContext uiContext) {
      super(repositoryName, "sgRenameBranch", TextLabels.renameLabel(), oldName, title, uiContext);
      this.renamer = renamer;
   }

   @Override
   protected TextField createControl(String text, Composite parent) {
      TextField control = super.createControl(text, parent);
      control.getWidget().addVerifyListener((e) -> {
         e.text = BranchNames.sanitize(e.text);
      });
      return control;
   }

   @Override
   protected void applyRename(@NotNull String newName, @NotNull String oldName) throws VetoException {
      // A VetoException from validate stops the rename before apply runs.
      this.renamer.validate(newName);
      this.renamer.apply(newName);
   }
}
