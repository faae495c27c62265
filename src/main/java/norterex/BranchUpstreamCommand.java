/*
 * Sets a branch's upstream with git branch, choosing the argument form by the Git version reported
 * for this repository.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class BranchUpstreamCommand extends GitCommand3 {
  public BranchUpstreamCommand(@NotNull Path location, @NotNull ProcessRunner2 runner) {
    super(location, runner);
  }
  public void setUpstream(BranchName cfg, BranchName upstream,
      @NotNull ProgressMonitor3 monitor) throws GitException2 {
    ArrayList args = new ArrayList();
    // Git 1.8 and later take --set-upstream-to=<upstream> <branch>; older versions get
    // --set-upstream <branch> <upstream>, with the two names in the opposite order.
    if (CachedVersionProbe.isAtLeast(this.getRepositoryName(), "1.8")) {
      args.add("--set-upstream-to=" + upstream.getName());
      args.add(cfg.getName());
    } else {
      args.add("--set-upstream");
      args.add(cfg.getName());
      args.add(upstream.getName());
    }

    this.execute("branch", args, monitor);
  }
}
