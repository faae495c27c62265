/*
 * Runs after an overwrite is confirmed. It stores which version was chosen and the target path in
 * the dialog, then closes the dialog with code 2.
 */
package norterex;

class ConfirmOverwriteAction extends ConfirmCallback {

  final SaveVersionAction action;

  ConfirmOverwriteAction(SaveVersionAction action) {
    this.action = action;
  }

  @Override
  public void onConfirm() {
    action.dialog.confirmed = action.saveBefore;
    action.dialog.targetPath = action.dialog.fileChooser.getPath();
    action.dialog.close(2);
  }
}
