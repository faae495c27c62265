package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/** Shows the names of the selected files (one a line), each as the subclass writes it. */
abstract class BranchNameActionBase extends DisplayActionFactory {

   BranchNameActionBase(@NotNull SelectionModel model, Display display) {
      super(model, display);
   }

   protected abstract String getDisplayName(RefKeyPath path);

   @Override
   protected final String getLabel(SelectionModel selection) {
      StringBuilder label = new StringBuilder();
      for (Object item : getFileList(selection)) {
         if (label.length() > 0) {
            label.append('\n');
         }
         label.append(getDisplayName((RefKeyPath) item));
      }
      return label.toString();
   }
}
