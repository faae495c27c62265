/*
 * Deletes one tag by running "git tag -d <name>" in the repository path given to the constructor.
 * No force flag is added, and the name is passed exactly as given.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TagDeleteCommand extends GitCommand3 {
  public TagDeleteCommand(@NotNull Path path, @NotNull ProcessRunner2 runner) {
    super(path, runner);
  }

  public void deleteTag(@NotNull String name, @NotNull ProgressMonitor3 monitor) throws GitException2 {
    List<String> args = new ArrayList();
    args.add("-d");
    args.add(name);
    this.execute("tag", args, monitor);
  }

  /**
   * Maps the argument position to the text in the message and always throws
   * IllegalArgumentException.
   */
  private static void invalidArgument(int argument) {
    Object[] os = new Object[1];
    switch(argument) {
      case 1:
      case 3:
        os[0] = "1";
        break;
      default:
        os[0] = "0";
    }

    String msg = String.format("Argument %s for @NotNull parameter must not be null", os);
    IllegalArgumentException ex = new IllegalArgumentException(msg);
    throw ex;
  }
}
