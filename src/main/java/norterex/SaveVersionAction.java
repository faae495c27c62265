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

    setName(saveBefore ? "Save Before" : "Save After");
    setSelected(saveBefore ? dialog.saveBefore : dialog.saveAfter);
  }

  @Override
  protected void perform() {
    try {
      final Path writeFileNotNull = dialog.fileChooser.getSelectedPath();
      if (writeFileNotNull == null) {
        throw new MissingFileException(dialog.fileChooser.getParentShell(),
          "sgLogCheckoutAsFileNoSelected",
          "No (valid) local file selected.",
          "Please select the local file that you want to compare with the repository file content.");
      }
      if (Files.isDirectory(writeFileNotNull)) {
        throw new MissingFileException(dialog.fileChooser.getParentShell(),
          "sgLogCheckoutAsFileIsDirectory",
          "You need to specify a file.",
          "'" + PathUtils.toDisplayString(writeFileNotNull) + "' is a directory.");
      }
      ConfirmDialogs.confirmOverwrite(writeFileNotNull, "Overwrite File", dialog.getContext(), new ConfirmOverwriteAction(this));
    } catch (MissingFileException ex) {
      ErrorDialogs.report(ex, dialog.getContext());
    }
  }
}
