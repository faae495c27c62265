/*
 * Renames one branch as a repository operation: it logs the request, then renames through the
 * context's ref store from the old ref's name to the new name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RenameBranchOperation extends SingleRepoOperation {
   private static final Logger LOG = LoggerFactory.getLogger("norterex.branch.rename");
   private final BranchName oldRef;
   private final String newName;

   public RenameBranchOperation(RepoKey repoKey, BranchName oldRef, String newName) {
      super(repoKey);
      this.oldRef = oldRef;
      this.newName = newName;
   }

   @Override
   @Nullable
   protected OperationResult executeOnRepository(@NotNull RefKeyPath refKey, @NotNull RepoContext4 context, @NotNull GitCommand2 command, @NotNull CommandListener2 listener, @NotNull CommandResult result, @NotNull CancelFlag cancel) throws GitException2 {
      LOG.info("Rename branch " + refKey + " (newName=" + this.newName + ";oldRef=" + this.oldRef + ")");
      // The old ref's getName value, not its getFullName value, is passed to the ref store, and no
      // operation result is returned.
      context.getRefStore().renameBranch(this.oldRef.getName(), this.newName, command.getMonitor());
      return null;
   }
}
