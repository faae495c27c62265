/*
 * Renames a branch by running git branch -M with the old and new names; -M forces the rename even
 * when the target name already exists.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class BranchRenameCommand extends GitCommand3 {
  public BranchRenameCommand(@NotNull Path location, @NotNull ProcessRunner2 runner) {
    super(location, runner);
  }
  public void renameBranch(String from, String to, @NotNull ProgressMonitor3 monitor)
      throws GitException2 {
    ArrayList args = new ArrayList();
    args.add("-M");
    args.add(from);
    args.add(to);
    this.execute("branch", args, monitor);
  }
}
