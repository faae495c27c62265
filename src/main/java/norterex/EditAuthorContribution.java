/*
 * Provides an Edit Author action for outgoing commits: configure sets the action's appearance,
 * canEdit tells whether the selection holds an outgoing commit, and openEditDialog opens a dialog
 * prefilled with that commit's author. Both of the latter go through asCommitItem, so other
 * selections are ignored.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EditAuthorContribution {

   final RepoEnvironment context;
   final AbortResultMarker settings;

   public EditAuthorContribution(@NotNull final RepoEnvironment context, @NotNull final AbortResultMarker settings) {
      this.context = context;
      this.settings = settings;
   }

   /**
    * Only styles the given action; the result is always null.
    */
   @Nullable
   public ContributionAction configure(final ActionBase action) {
      action.setIcon(Icons.EDIT_AUTHOR);
      action.setText(ButtonLabels.label("Edit Author"));
      action.setDescription("Edit the author of the selected outgoing commit.");
      return null;
   }

   public boolean canEdit(@NotNull final ItemSelection selection) {
      return asCommitItem(selection) != null;
   }

   public void openEditDialog(@NotNull final ItemSelection selection) {
      final OutgoingCommitItem item = asCommitItem(selection);
      // A null or non-commit selection returns quietly, so callers need not check canEdit first.
      if (item == null) {
         return;
      }
      final EditAuthorDialog dialog = new EditAuthorDialog(new DiffPair(item.getAuthorName(), item.getAuthorEmail()), context.getUiContext(), context.getStore());
      dialog.open(new EditAuthorTask(this, dialog, item));
   }

   @Nullable
   private static OutgoingCommitItem asCommitItem(@Nullable final ItemSelection selection) {
      if (selection == null) {
         return null;
      }
      final Object value = selection.getValue();
      // instanceof is false for null, so an empty value also yields null.
      return value instanceof OutgoingCommitItem ? (OutgoingCommitItem) value : null;
   }

}
