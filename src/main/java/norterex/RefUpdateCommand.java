/*
 * Builds "git update-ref" and "git symbolic-ref" command lines from full ref names and commit
 * hashes, running one git process per call. An optional message goes first as -m and its text,
 * ahead of the ref arguments.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefUpdateCommand extends PathspecCommand {
  public RefUpdateCommand(@NotNull RepoKey key, @NotNull ProcessRunner2 runner) {
    super(key, runner);
  }

  public void updateRef(@NotNull BranchName ref, @NotNull CommitId commit, @Nullable String message, @NotNull ProgressMonitor3 monitor) throws GitException2 {
    List<String> args = new ArrayList();
    // The -m pair is left out entirely when the message is null.
    if (message != null) {
      args.add("-m");
      args.add(message);
    }

    args.add(ref.getFullName());
    args.add(commit.getHash());
    this.execute("update-ref", args, monitor);
  }

  /**
   * Unlike updateRef, the second argument is another ref's full name rather than a commit hash, so
   * `ref` is made to point at `target`.
   */
  public void updateSymbolicRef(@NotNull BranchName ref, @NotNull BranchName target, @Nullable String message, @NotNull ProgressMonitor3 monitor) throws GitException2 {
    List<String> args = new ArrayList();
    if (message != null) {
      args.add("-m");
      args.add(message);
    }

    args.add(ref.getFullName());
    args.add(target.getFullName());
    this.execute("symbolic-ref", args, monitor);
  }

  public void deleteRef(@NotNull BranchName ref, @NotNull ProgressMonitor3 monitor) throws GitException2 {
    List<String> args = new ArrayList();
    // -d with no expected old value deletes the ref whatever commit it currently points to.
    args.add("-d");
    args.add(ref.getFullName());
    this.execute("update-ref", args, monitor);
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
      case 7:
        os[0] = "3";
        break;
      default:
        os[0] = "0";
    }

    String msg = String.format("Argument %s for @NotNull parameter must not be null", os);
    IllegalArgumentException ex = new IllegalArgumentException(msg);
    throw ex;
  }
}
