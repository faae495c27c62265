package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Deletes branches of a git-svn repository in the SVN repository (standard layout: `/branches/<name>`). */
class BranchSvnDeleteTask extends AbstractTask {
   private final RepoKey repoKey;
   private final List branches;
   private final RepoEnvironment environment;

   BranchSvnDeleteTask(@NotNull RepoKey repoKey, @NotNull List branches, @NotNull RepoEnvironment environment) {
      this.repoKey = repoKey;
      this.branches = branches;
      this.environment = environment;
   }

   @Override
   protected void execute() {
      environment.getGitContext().run(new SingleRepoOperation(repoKey) {
         @Override
         @Nullable
         protected EdtTask executeOnRepository(@NotNull RefKeyPath path, @NotNull RepoContext4 context, @NotNull GitCommand2 task, @NotNull CommandListener2 listener,
                                               @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
            CancellableIterator iterator = new CancellableIterator(branches, result);
            while (iterator.hasNext()) {
               BranchName branch = (BranchName) iterator.next();
               String name = branch.getName();
               String shortName = UrlEncoding.decode(name.substring(name.indexOf('/') + 1)); // git-svn escapes what git refuses in a ref name (%2E%2E for ..)
               context.getSvnIntegration().deleteBranch(Range.of("/branches/" + shortName), task.getMonitor());
            }
            listener.notifyChanged(path, TreeNode.BRANCHES, true);
            return null;
         }
      }, new ActionLabel("Delete SVN Branch"));
   }
}
