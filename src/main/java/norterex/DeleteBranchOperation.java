/*
 * Deletes branches as a repository operation. The constructor asserts that each branch is
 * deletable. executeOnRepository handles the branches one at a time through a cancellable
 * iterator, then tells listeners that the branch tree changed.
 */
package norterex;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DeleteBranchOperation extends SingleRepoOperation {
   private final List branches;

   public DeleteBranchOperation(@NotNull RepoKey repoKey, @NotNull List branches) {
      super(repoKey);
      this.branches = branches;
      Iterator iterator = branches.iterator();

      while(iterator.hasNext()) {
         BranchName branch = (BranchName)iterator.next();
         Check.assertTrue(branch.isDeletable(false));
      }

   }

   @Override
   @Nullable
   protected OperationResult executeOnRepository(@NotNull RefKeyPath refKey, @NotNull RepoContext4 context, @NotNull GitCommand2 command, @NotNull CommandListener2 listener, @NotNull CommandResult result, @NotNull CancelFlag cancel) throws GitException2 {
      BranchRemovalHelper helper = BranchRemovalHelper.forRepository(context);
      ProgressMonitor3 monitor = command.getMonitor();
      // The iterator is tied to the command result and is also passed to push.
      CancellableIterator iterator = new CancellableIterator(this.branches, result);

      while(iterator.hasNext()) {
         BranchName branch = (BranchName)iterator.next();
         LOG.info("Remove branch " + this.branches + " from " + branch.getRemoteName() + " for " + refKey + ".");
         // Tracking state is reloaded from the config on each iteration. A tracked branch is
         // deleted locally and through the helper; any other branch is deleted by pushing its ref
         // spec to its remote, and PushOutcome.check checks the outcome against the command.
         if(RepoRefs.load(context.getRepoConfig()).isTracked(branch)) {
            context.getLocalBranches().deleteBranch(branch, monitor);
            helper.removeBranch(branch, monitor);
         } else {
            RemoteName remote = branch.getRemoteName();
            PushOutcome.check(context.getRemoteCommands().push(remote, branch.getRefSpec(), monitor, iterator), command, true);
         }
      }

      listener.notifyChanged(refKey, TreeNode.BRANCHES, true);
      return null;
   }
}
