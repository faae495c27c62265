/*
 * Shows a remote branch entry by its plain name from getName.
 */
package norterex;

import org.eclipse.swt.widgets.Display;

class RemoteBranchNameAction extends BranchNameActionBase {

   RemoteBranchNameAction(SelectionModel model, Display display) {
      super(model, display);
   }

   @Override
   protected String getDisplayName(RefKeyPath b) {
      return b.getName();
   }
}
