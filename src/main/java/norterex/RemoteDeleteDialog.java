/*
 * Extends the confirmation dialog with one check box. The dialog area wraps the inherited area in
 * a one-column grid and adds the box below it, preselected as the caller asked. When OK is
 * pressed, the box's state is copied into a field before the dialog goes on, so callers read
 * isRemoteDelete after the dialog returns. The field is false unless OK was pressed with the box
 * ticked.
 */
package norterex;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Confirms deleting remote branches, with the option to delete them in the remote repository too (not only the local copy). */
class RemoteDeleteDialog extends ConfirmDialog {
   private final String checkboxText;
   private final boolean preselected;
   /**
    * Null until createDialogArea has run.
    */
   private OptionCheckBox remoteBox;
   private boolean remoteDelete;

   RemoteDeleteDialog(@NotNull DialogImage style, @NotNull String key, @NotNull String title, @NotNull String message, @Nullable String hint,
                      @NotNull String checkboxText, boolean preselected, @NotNull String okLabel, @NotNull String cancelLabel, boolean dangerous,
                      @NotNull UiContext uiContext) {
      super(style, key, title, message, hint, okLabel, cancelLabel, dangerous, uiContext);
      this.checkboxText = checkboxText;
      this.preselected = preselected;
   }

   /** Whether the user chose to delete the branches in the remote repository. */
   boolean isRemoteDelete() {
      return remoteDelete;
   }

   @Override
   protected Control createDialogArea(@NotNull Composite parent, int style, @NotNull PrefStore prefs) {
      Composite composite = LayoutUtil.createComposite(parent);
      composite.setLayout(new GridLayout(1, false));
      // The parent's content is placed into the new composite, so the check box lines up beneath
      // it in the same column.
      super.createDialogArea(composite, style, prefs);
      remoteBox = new OptionCheckBox(checkboxText, composite);
      remoteBox.setSelected(preselected);
      return composite;
   }

   @Override
   protected void okPressed() {
      // Stored before super.okPressed runs; the null check keeps the value false if the dialog
      // area was never created.
      remoteDelete = remoteBox != null && remoteBox.isSelected();
      super.okPressed();
   }
}
