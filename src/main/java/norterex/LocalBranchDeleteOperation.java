package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Deletes local branches (`git branch -D`). */
public final class LocalBranchDeleteOperation extends SingleRepoOperation {
   private final List branches;

   public LocalBranchDeleteOperation(@NotNull RepoKey repoKey, @NotNull List branches) {
      super(repoKey);
      this.branches = branches;
   }

   /**
    * Called when the checked-out branch is about to be deleted: git refuses that, so the user is told
    * and false is returned (the deletion does not go on).
    */
   public static boolean isPromptSuppressed(@Nullable UiContext ui) {
      MessageBox.showError("sgBranchDeleteCurrent", "Delete Branch", "The current branch can't be deleted.",
                           "Check out a different branch first, then delete this one.", false, ui);
      return false;
   }

   @Override
   @Nullable
   protected EdtTask executeOnRepository(@NotNull RefKeyPath path, @NotNull RepoContext4 context, @NotNull GitCommand2 command, @NotNull CommandListener2 listener, @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
      ProgressMonitor3 monitor = command.getMonitor();
      CancellableIterator iterator = new CancellableIterator(this.branches, result);
      while (iterator.hasNext()) {
         context.getLocalBranches().deleteBranch((BranchName) iterator.next(), monitor);
      }
      return null;
   }
}
