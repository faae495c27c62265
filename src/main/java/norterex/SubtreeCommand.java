/*
 * Builds "git subtree" add, merge and split command lines, each with --prefix set to the range's
 * path, and runs each as a single git process.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SubtreeCommand extends PathspecCommand {
  public SubtreeCommand(@NotNull RepoKey key, @NotNull ProcessRunner2 runner) {
    super(key, runner);
  }

  /**
   * The optional --squash comes before the commit hash, which is always the last argument.
   */
  public void addSubtree(@NotNull Range path, @NotNull CommitId commit, boolean squash, @NotNull ProgressMonitor3 monitor) throws GitException2 {
    List<String> args = new ArrayList();
    args.add("add");
    args.add("--prefix=" + path.getPath());
    if (squash) {
      args.add("--squash");
    }

    args.add(commit.getHash());
    this.execute("subtree", args, monitor);
  }

  /**
   * Merges the named branch into the subtree at the given prefix.
   */
  public void mergeSubtree(@NotNull Range path, @NotNull Branch branch, @NotNull ProgressMonitor3 monitor) throws GitException2 {
    List<String> args = new ArrayList();
    args.add("merge");
    args.add("--prefix=" + path.getPath());
    args.add(branch.getName());
    this.execute("subtree", args, monitor);
  }

  public void splitSubtree(@NotNull Range path, @NotNull BranchName branch, @Nullable String annotate, boolean rejoin, @NotNull ProgressMonitor3 monitor) throws GitException2 {
    // Split only accepts a local branch and, when annotate is given, a non-empty one: null passes,
    // but "" fails the check before any argument is built.
    Check.isTrue(branch.isLocal());
    Check.isTrue(annotate == null || annotate.length() >= 1);
    List<String> args = new ArrayList();
    args.add("split");
    args.add("--prefix=" + path.getPath());
    if (annotate != null) {
      // The annotate text is attached in one token, e.g. --annotate=(lib) .
      args.add("--annotate=" + annotate);
    }

    if (rejoin) {
      args.add("--rejoin");
    }

    // -b names the branch that receives the split history.
    args.add("-b");
    args.add(branch.getName());
    this.execute("subtree", args, monitor);
  }

  private static void invalidArgument(int argument) {
    Object[] os = new Object[1];
    switch(argument) {
      case 1:
      case 3:
      case 6:
      case 9:
        os[0] = "1";
        break;
      case 4:
        os[0] = "3";
        break;
      case 7:
        os[0] = "2";
        break;
      case 10:
        os[0] = "4";
        break;
      default:
        os[0] = "0";
    }

    String msg = String.format("Argument %s for @NotNull parameter must not be null", os);
    IllegalArgumentException ex = new IllegalArgumentException(msg);
    throw ex;
  }
}
