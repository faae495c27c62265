/*
 * Runs after the remote-delete confirmation: execute reads the dialog's checkbox and gives the
 * runner either a DeleteBranchOperation or a LocalBranchDeleteOperation over the same branches.
 */
package norterex;

import java.util.List;

class BranchDeleteTask extends AbstractTask {
   final RemoteDeleteDialog dialog;
   final RepoKey context;
   final List branches;
   final AbortResultMarker runner;

   BranchDeleteTask(RemoteDeleteDialog dialog, RepoKey context, List branches, AbortResultMarker runner) {
      this.dialog = dialog;
      this.context = context;
      this.branches = branches;
      this.runner = runner;
   }

   @Override
   protected void execute() {
      SingleRepoOperation op = this.dialog.isRemoteDelete()?new DeleteBranchOperation(this.context, this.branches):new LocalBranchDeleteOperation(this.context, this.branches);
      this.runner.run(op, new ActionLabel("Delete Branch"));
   }
}
