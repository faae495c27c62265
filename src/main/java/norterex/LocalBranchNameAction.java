/*
 * Branch-name action that shows a ref key path through RefKeyPath.toDisplayName.
 */
package norterex;

import org.eclipse.swt.widgets.Display;

class LocalBranchNameAction extends BranchNameActionBase {

   LocalBranchNameAction(SelectionModel model, Display display) {
      super(model, display);
   }

   @Override
   protected String getDisplayName(RefKeyPath b) {
      return RefKeyPath.toDisplayName(b);
   }
}
