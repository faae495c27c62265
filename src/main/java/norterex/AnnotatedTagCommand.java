/*
 * Runs "git tag" to create one tag named `name`, optionally pointing it at a branch. When a
 * message is given, it is written to a temporary file through the stored factory and passed with
 * -F. That file is deleted after the command finishes, whether it succeeds or throws.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AnnotatedTagCommand extends GitCommand3 {
  private final TempFileFactory config;

  public AnnotatedTagCommand(@NotNull Path path, @NotNull ProcessRunner2 runner, @NotNull TempFileFactory config) {
    super(path, runner);
    this.config = config;
  }

  public void createTag(@NotNull String name, @Nullable Branch branch, boolean force, boolean sign, @Nullable String message, @NotNull ProgressMonitor3 monitor) throws GitException2 {
    // A null message means no temp file, so the command gets no -F and no -s.
    Path tempFile = message != null ? CommitCommand2.writeMessageFile(message, this.config) : null;
    List<String> args = new ArrayList();
    if (force) {
      args.add("-f");
    }

    if (tempFile != null) {
      args.add("-F");
      args.add(PathUtils.toPathString(tempFile));
      // -s is only added inside the message branch, so `sign` has no effect when `message` is
      // null.
      if (sign) {
        args.add("-s");
      }
    }

    args.add(name);
    if (branch != null) {
      args.add(branch.getName());
    }

    try {
      this.execute("tag", args, monitor);
    } finally {
      if (tempFile != null) {
        CommitCommand2.deleteMessageFile(tempFile);
      }
    }
  }

  /**
   * Formats the argument position picked by the switch into the message and always throws
   * IllegalArgumentException.
   */
  private static void invalidArgument(int argument) {
    Object[] os = new Object[1];
    switch(argument) {
      case 1:
        os[0] = "1";
        break;
      case 2:
        os[0] = "2";
        break;
      case 4:
        os[0] = "5";
        break;
      default:
        os[0] = "0";
    }

    String msg = String.format("Argument %s for @NotNull parameter must not be null", os);
    IllegalArgumentException ex = new IllegalArgumentException(msg);
    throw ex;
  }
}
