/*
 * Runs git revert for one commit, or aborts a revert that is in progress.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RevertCommand extends PathspecCommand {

  public RevertCommand(@NotNull RepoKey repoKey, @NotNull ProcessRunner2 runner) {
    super(repoKey, runner);
  }

  public void revertCommit(CommitId id, @Nullable Integer parentNumber, boolean commit, @NotNull ProgressMonitor3 monitor) throws GitException2 {
    List argList = new ArrayList();

    if (!commit) {
      argList.add("--no-commit");
    }

    // A parent number turns into --mainline N, which git needs in order to revert a merge commit.
    // Without commit, --no-commit leaves the reverted changes uncommitted.
    if (parentNumber != null) {
      argList.add("--mainline");
      argList.add(String.valueOf(parentNumber));
    }
    argList.add(id.getHash());

    execute("revert", argList, monitor, true, null, null, null);
  }

  public void abortRevert(ProgressMonitor3 monitor) throws GitException2 {
    execute("revert", Collections.singletonList("--abort"), monitor, true, null, null, null);
  }
}
