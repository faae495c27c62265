/*
 * Dialog that picks a local file to save a repository file into, offering a "Save After" button
 * and a "Save Before" button. The constructor requires that at least one version is offered. Each
 * button runs a SaveVersionAction. When the overwrite is confirmed, that action's callback writes
 * confirmed and targetPath back into these package-visible fields and closes the dialog. Only
 * after that does CheckoutFileTask read them through isConfirmed and getTargetPath.
 */
package norterex;

import java.nio.file.Path;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class CheckoutFileDialog extends ConfigDialogBase {

   /**
    * These flags only preset the check state of the matching buttons; they do not hide either
    * button.
    */
   final boolean saveBefore;
   final boolean saveAfter;

   private final @NotNull Path repositoryPath;

   FileChooser fileChooser;
   Path targetPath;
   /**
    * Set to true only when the confirmed button was "Save Before"; CheckoutFileTask passes it on
    * as usePrevious.
    */
   boolean confirmed;

   public CheckoutFileDialog(boolean saveBefore, boolean saveAfter,
                             Path repositoryPath, @NotNull UiContext dialogContext)
   {
      super(268437616,
         "sgLogCheckoutFileAs", "Save the repository file",
         saveBefore && saveAfter
            ? "Select whether to save the file state Before or After the selected commit."
            : "Select the local file to saved to.",
         dialogContext);

      // Rejects a dialog that offers neither version.
      Check.check(saveBefore || saveAfter);

      setButtonStyle(WidgetStyle.dialogInfo, ButtonRole.remove);

      this.saveBefore = saveBefore;
      this.saveAfter = saveAfter;
      this.repositoryPath = repositoryPath;
      setTitle("Save File As");

   }

   @Override
   protected void createButtons(@NotNull DialogButtons dialogButtons) {
      final Button afterButton = dialogButtons
         .add(new SaveVersionAction(this, false), ButtonRole.AFFIRMATION);
      final Button beforeButton = dialogButtons
         .add(new SaveVersionAction(this, true), ButtonRole.AFFIRMATION);
      dialogButtons
         .add(new ButtonAction(this, ButtonLabels.cancel(), -1), ButtonRole.CANCEL);

      validator.register(afterButton);
      validator.register(beforeButton);
      // "Save After" is the default button when the validator leaves it enabled, otherwise "Save
      // Before".
      setDefaultButton(afterButton.isEnabled() ? afterButton : beforeButton);
   }

   @Override
   protected @NotNull Control createControl(@NotNull Composite parent) {
      final Composite parentContent = LayoutUtil.createComposite(parent);

      final String fileNameExtension = StringUtils.trimToNull(PathUtils.getExtension(repositoryPath));
      // An extension filter is added only for short extensions. For example, "java" (4 chars)
      // yields the pattern "*.java", while "markdown" (8 chars) or no extension yields no filter.
      final FileFilter repositoryFileFilter = fileNameExtension != null && fileNameExtension.length() < 5
         ? new FileFilter("*." + fileNameExtension + "-files", "*." + fileNameExtension)
         : null;
      final FileFilter[] fileFilters = ConfirmDialogs.filtersFor(getTitle());

      fileChooser = FileChooser.create("Target File",
         LabelBuilder.build(repositoryFileFilter, fileFilters, getTitle()),
         uiContext,
         parentContent);
      // The chooser starts at the file's own local path, so by default saving targets the working
      // copy.
      fileChooser.setPath(repositoryPath);
      fileChooser.setValidator(validator);

      FileChooserBinder.bind(fileChooser);

      return parentContent;
   }

   @Override
   protected void updateValidation() {
      fileChooser.validate();
   }

   public boolean isConfirmed() {
      return confirmed;
   }

   public @NotNull Path getTargetPath() {
      return targetPath;
   }
}
