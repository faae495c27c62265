/*
 * Builds argument lists for git rm from the force and cached flags and runs them through the
 * inherited PathspecFileCommand helpers. remove passes the given files as a pathspec, while
 * removeDirectory names the directory's contents with a single argument.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RemoveCommand extends PathspecFileCommand {

  public RemoveCommand(@NotNull RepoKey repoKey, @NotNull ProcessRunner2 runner, @NotNull TempFileFactory context) {
    super(repoKey, runner, context);
  }

  public void remove(List files, boolean cached, boolean force, @NotNull ProgressMonitor3 monitor, CommandResult result) throws GitException2 {
    List argList = new ArrayList();
    if (force) {
      argList.add("--force");
    }
    // With cached set, git removes the paths from the index only and leaves the working tree
    // alone.
    if (cached) {
      argList.add("--cached");
    }
    runWithPathspec("rm", files, argList, monitor, result);
  }

  public void removeDirectory(Range directory, boolean cached, boolean force, @NotNull ProgressMonitor3 monitor) throws GitException2 {
    List argList = new ArrayList();
    if (force) {
      argList.add("--force");
    }
    if (cached) {
      argList.add("--cached");
    }
    argList.add(directory.getPath() + "/*");
    execute("rm", argList, monitor);
  }
}
