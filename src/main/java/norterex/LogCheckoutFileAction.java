/*
 * Saves the version of a selected commit file to a local path. It works out which versions the
 * file has and opens a CheckoutFileDialog offering them. The dialog's CheckoutFileTask then
 * submits the save job through this action's tracker and client factory.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

final class LogCheckoutFileAction extends CompareBaseAction {

   final @NotNull AbortMarker tracker;
   final @NotNull ClientEnvironmentFactory clientFactory;
   private final @NotNull UiContext dialogContext;

   public LogCheckoutFileAction(SelectionModel model,
                                AbortMarker tracker,
                                ClientEnvironmentFactory clientFactory,
                                UiContext dialogContext)
   {
      super(model);

      this.tracker = tracker;
      this.clientFactory = clientFactory;
      this.dialogContext = dialogContext;

      update();
   }

   @Override
   protected boolean isEnabledFor(@NotNull SelectionModel model) {
      // Enabled only for a selected file whose side is a revision, not the working tree.
      return getSelectedFile(model) != null && getSelectedFile(model).getSide() instanceof RevisionSide; // a file of a commit (CheckoutFileJob)
   }

   @Override
   protected void openCompare(@NotNull FileChange change, SelectionModel model) {
      final ChangeKind changeTarget = change.getChangeKind();
      // A deleted file offers no "Before" preset and an added or unchanged one no "After" preset.
      // For example, ADDED gives true and false, so only "Save Before" starts checked. No kind can
      // turn both off.
      final boolean hasWorkTreeSide = changeTarget != ChangeKind.DELETED;
      final boolean hasRevisionSide = changeTarget != ChangeKind.ADDED && changeTarget != ChangeKind.UNCHANGED;

      // at least one side is enabled in the action
      Check.check(hasWorkTreeSide || hasRevisionSide);

      final RepoKey repository = model.getContext(false);
      final Path localPath;
      try {
         // If the path cannot be resolved in the working tree, the error is reported and no dialog
         // opens.
         localPath = repository.resolvePath(change.getPath());
      } catch (WorkingTreeException ex) {
         ErrorReporter.report(ex, false, dialogContext);
         return;
      }

      final CheckoutFileDialog dialog = new CheckoutFileDialog(
         hasWorkTreeSide, hasRevisionSide, localPath, dialogContext);
      dialog.open(new CheckoutFileTask(this, dialog, change, repository));
   }
}
