package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Deletes branches, tags or trunk of a git-svn repository in the SVN repository, where the svn-remote's fetch, branches and tags lines map them from. */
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
            SvnLayout layout = SvnLayout.read(context.getRepoConfig().getRepository().getConfig(), SvnLocation.DEFAULT.getId(), true);
            while (iterator.hasNext()) {
               BranchName branch = (BranchName) iterator.next(); // at the SVN path its ref is mapped from (git-svn's escapes, %2E%2E for .., undone)
               context.getSvnIntegration().deleteBranch(Range.of(layout.toEntry(branch.getFullName()).getPath()), task.getMonitor());
            }
            listener.notifyChanged(path, TreeNode.BRANCHES, true);
            return null;
         }
      }, new ActionLabel("Delete SVN Branch"));
   }
}
