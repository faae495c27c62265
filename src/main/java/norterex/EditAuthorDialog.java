/*
 * Dialog that shows an author form, optionally prefilled from a name and email pair, and keeps the
 * form's result when OK is pressed so a caller can read it afterwards through getAuthor.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class EditAuthorDialog extends AbstractDialog {

   private final AuthorForm form;
   private final DiffPair author;

   /**
    * Stays unset until okPressed runs; getAuthor returns whatever is stored here at that moment.
    */
   private ConfirmActionPair result;

   public EditAuthorDialog(@Nullable final DiffPair author, @NotNull final UiContext uiContext, final ViewSettings refs) {
      super(268437616, "sgHistoryEditAuthor", "Edit commit author", "Enter the new commit author and its email address.", null, uiContext);
      this.form = new AuthorForm();
      this.author = author;
      setTitle("Edit Author");
      getOkButton().setText("Set Author");
      this.setup("editAuthor", 300, 100, refs);
   }

   @Override
   @NotNull
   protected Control createControl(@NotNull final Composite composite) {
      Control control = form.createControl(getUiContext(), composite);
      // Prefill only when a pair was given; its first element goes in as the name value and its
      // second as the email.
      if (author != null) {
         final String value = (String) author.first;
         final String authorEmail = (String) author.second;
         form.setValues(value, authorEmail);
      }
      return control;
   }

   @Override
   protected void okPressed() {
      // The result is captured before super.okPressed, so it is already stored when the dialog
      // closes.
      this.result = this.form.getResult();
      super.okPressed();
   }

   @NotNull
   public ConfirmActionPair getAuthor() {
      final ConfirmActionPair result = this.result;
      return result;
   }

}
