/*
 * Button action for one version in the checkout-file dialog. It checks that a file, and not a
 * directory, is chosen, then asks whether to overwrite it. The ConfirmOverwriteAction callback
 * records this action's choice in the dialog.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

class SaveVersionAction extends ActionBase {

  final CheckoutFileDialog dialog;
  final boolean saveBefore;

  protected SaveVersionAction(CheckoutFileDialog dialog, boolean saveBefore) {
    super();
    
    this.dialog = dialog;
    this.saveBefore = saveBefore;

    setText(saveBefore ? "Save Before" : "Save After");
    // The check state mirrors the dialog's preset for this version.
    setChecked(saveBefore ? dialog.saveBefore : dialog.saveAfter);
  }

  @Override
  protected void perform() {
    try {
      final Path writeFileNotNull = dialog.fileChooser.getPath();
      // A missing path or a directory is reported through ErrorDialogs, and the dialog stays open
      // for another choice.
      if (writeFileNotNull == null) {
        throw new MissingFileException(dialog.fileChooser.getPanel(),
          "sgLogCheckoutAsFileNoSelected",
          "No (valid) local file selected.",
          "Please select the local file that you want to compare with the repository file content.");
      }
      if (Files.isDirectory(writeFileNotNull)) {
        throw new MissingFileException(dialog.fileChooser.getPanel(),
          "sgLogCheckoutAsFileIsDirectory",
          "You need to specify a file.",
          "'" + PathUtils.toDisplayString(writeFileNotNull) + "' is a directory.");
      }
      ConfirmDialogs.confirmOverwrite(writeFileNotNull, "Overwrite File", dialog.uiContext, new ConfirmOverwriteAction(this));
    } catch (MissingFileException ex) {
      ErrorDialogs.report(ex, dialog.uiContext);
    }
  }
}
