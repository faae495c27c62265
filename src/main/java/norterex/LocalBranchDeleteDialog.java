/*
 * Confirmation for deleting local branches that can also offer to delete the tracked remote refs.
 * When trackedRefs is non-empty, createDialogArea adds a tracked-branch checkbox and a remote
 * checkbox that is enabled only while the first one is checked. For button id 2, buttonPressed
 * reads both checkboxes and runs one of three delete operations through the git context.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

class LocalBranchDeleteDialog extends ConfirmDialog {
   private OptionCheckBox localBox;
   private OptionCheckBox remoteBox;
   final List trackedRefs;
   final List refsToDelete;
   final RepoKey context;
   final RepoEnvironment app;

   LocalBranchDeleteDialog(DialogImage style, String name, String title, String message, String hint, String okLabel, String cancelLabel, boolean selected, UiContext uiContext, List trackedRefs, List refsToDelete, RepoKey context, RepoEnvironment app) {
      super(style, name, title, message, hint, okLabel, cancelLabel, selected, uiContext);
      this.trackedRefs = trackedRefs;
      this.refsToDelete = refsToDelete;
      this.context = context;
      this.app = app;
      this.setButtonStyle(WidgetStyle.checkbox, ButtonRole.remove);
   }

   @Override
   protected Control createDialogArea(Composite parent, int style, PrefStore pref) {
      // With no tracked refs there are no checkboxes, so localBox and remoteBox stay null and
      // okPressed falls through to the base handler.
      if(this.trackedRefs.isEmpty()) {
         return super.createDialogArea(parent, style, pref);
      } else {
         Composite c = LayoutUtil.newComposite(parent);
         Control msgControl = super.createDialogArea(c, style, pref);
         // The labels name only the first tracked ref; it has a remote name because
         // collectRemoteRefs adds only refs that have one.
         BranchName firstRef = (BranchName)CollectionUtil.first((Iterable)this.trackedRefs);
         StringBuilder sb = new StringBuilder();
         sb.append("Delete tracked branch");
         if(firstRef != null) {
            sb.append(" ").append("\'").append(firstRef.getName()).append("\'");
         } else {
            sb.append("es");
         }

         this.localBox = new OptionCheckBox(sb.toString(), c);
         this.localBox.bind(pref);
         if(this.trackedRefs.size() > 0) {
            sb.setLength(0);
            sb.append("Delete from remote repository");
            if(firstRef != null) {
               RemoteName remote = (RemoteName)Check.requireNonNull(firstRef.getRemoteName());
               sb.append(" ").append("\'").append(remote.getName()).append("\'");
            }

            this.remoteBox = new OptionCheckBox(sb.toString(), c);
            this.remoteBox.bind(pref);
            // The remote option only applies when the tracked branches are deleted as well
            ChangeHandler localBoxChangeHandler = (source) -> {
               boolean localChecked = this.localBox.isChecked();
               this.remoteBox.setEnabled(localChecked);
               // Checking the local box again resets the remote box to the preference value; it
               // does not restore the user's last choice.
               this.remoteBox.setSelected(localChecked && BranchDeleteAction.preselectDeleteFromRemote.getValue());
            };
            // Runs once before being registered, so the remote box starts disabled, or preset from
            // the preference, to match the initial state of the local box.
            localBoxChangeHandler.editorChanged(this.localBox);
            this.localBox.addChangeHandler(localBoxChangeHandler);
         }

         FileChooserBinder binder = FileChooserBinder.of(c);
         binder.beginLayout();
         binder.newRow();
         binder.column();
         binder.add(msgControl, 0, 0, 1, 2);
         binder.endRow();
         binder.add(this.localBox, binder.column(), 0, 1, 2);
         if(this.remoteBox != null) {
            binder.endRow();
            binder.add(this.remoteBox, binder.column(), 1);
         }

         return c;
      }
   }

   @Override
   protected void okPressed() {
      // When the tracked-branch checkbox exists, okPressed toggles that checkbox instead of
      // calling the base handler.
      if(this.localBox != null) {
         this.localBox.toggle();
      } else {
         super.okPressed();
      }

   }

   @Override
   protected void buttonPressed(int buttonId) {
      // Both states are captured before the base handler runs; the remote choice counts only when
      // the tracked-branch box is checked.
      boolean deleteTrackedAlso = this.localBox != null && this.localBox.isChecked();
      boolean deleteFromRemote = deleteTrackedAlso && this.remoteBox != null && this.remoteBox.isChecked();
      super.buttonPressed(buttonId);
      if(buttonId == 2) {
         // For a remote delete, the tracked refs join the local list; a CompositeOperation then
         // runs the local delete followed by a DeleteBranchOperation over the tracked refs.
         if(deleteFromRemote) {
            // addAll changes the list that the caller passed in.
            this.refsToDelete.addAll(this.trackedRefs);
            LocalBranchDeleteOperation deleteLocal = new LocalBranchDeleteOperation(this.context, this.refsToDelete);
            DeleteBranchOperation deleteTracking = new DeleteBranchOperation(this.context, this.trackedRefs);
            CompositeOperation operation = new CompositeOperation(deleteLocal, deleteTracking);
            this.runOperation(operation);
         } else if(deleteTrackedAlso) {
            this.refsToDelete.addAll(this.trackedRefs);
            LocalBranchDeleteOperation deleteLocal1 = new LocalBranchDeleteOperation(this.context, this.refsToDelete);
            this.runOperation(deleteLocal1);
         } else {
            LocalBranchDeleteOperation deleteLocal2 = new LocalBranchDeleteOperation(this.context, this.refsToDelete);
            this.runOperation(deleteLocal2);
         }

      }
   }

   private void runOperation(AbortStep operation) {
      this.app.getGitContext().run(operation, new ActionLabel("Delete Branch"));
   }
}
