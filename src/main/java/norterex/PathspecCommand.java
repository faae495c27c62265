/*
 * Base for Git commands run against one repository, whose key is kept in a field and shared by
 * every helper. Absolute paths are turned into repository-relative Unix paths, then handed to Git
 * in one of three ways. They can go after "--" on the command line, go newline-joined over stdin
 * with --stdin, or be split into batches whose summed length stays under a configured limit.
 * splitIntoBatches and takeBatch empty the list they are given, so callers pass a list they can
 * give up.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PathspecCommand extends GitCommand3 {
  /**
   * Read from settings within 0..2147483647, default 32000; takeBatch compares the summed Unix
   * path lengths (each plus one separator) against it.
   */
  private final static int MAX_COMMAND_LINE_LENGTH = Settings
      .getInt("debug.core.maxCommandLineLength", 0, 2147483647, 32000);
  private final RepoKey context;

  protected PathspecCommand(@NotNull RepoKey myRepo, @NotNull ProcessRunner2 runner) {
    super(myRepo.getPath(), runner);
    this.context = myRepo;
  }
  protected final RepoKey getContext2() {
    return this.context;
  }
  protected final List toRepoPaths(List paths) {
    List repoPaths = new ArrayList();
    Iterator iterator = paths.iterator();

    while (iterator.hasNext()) {
      Path path = (Path)iterator.next();
      repoPaths.add(this.toRelativePath(path));
    }

    return repoPaths;
  }
  /**
   * Relies on a plain string prefix test on Unix-style paths; with repo "/r/proj",
   * "/r/proj/src/A.java" becomes "src/A.java". A path outside the repository is logged and
   * returned as its absolute Unix form.
   */
  protected final String toRelativePath(Path abs) {
    String repoPath = PathUtils.toUnixPath(this.context.getPath());
    String absPath = PathUtils.toUnixPath(abs);
    if (!absPath.startsWith(repoPath)) {
      LOG.warn("Path \'" + absPath + "\' is not contained in repository.");
      return absPath;
    } else {
      // When the path equals the repository root, the result is the empty string.
      absPath = absPath.substring(repoPath.length());
      if (absPath.startsWith("/")) {
        absPath = absPath.substring(1);
      }

      return absPath;
    }
  }
  protected final Path resolvePath(Range range) throws WorkingTreeException {
    return this.context.resolvePath(range);
  }
  protected final List resolveAll(List ranges)
      throws WorkingTreeException {
    return PathResolver.resolve(ranges, this.context);
  }
  /**
   * Paths are joined with "\n" and no trailing newline, sent as UTF-8, and stdout and stderr are
   * only collected into memory buffers.
   */
  protected void runWithStdin(String cmd, List ranges, @NotNull List args, @NotNull ProgressMonitor3 monitor)
      throws GitException2 {
    LOG.debug("Using --stdin containing following: " + ranges);
    ArrayList arg = new ArrayList(args);
    arg.add("--stdin");
    StringBuilder stdin = new StringBuilder();

    Iterator iterator = ranges.iterator();
    while (iterator.hasNext()) {
      stdin.append(((Range)iterator.next()).getPath());
      if (iterator.hasNext()) {
        stdin.append("\n");
      }
    }

    ByteArrayOutputStream stdout = new ByteArrayOutputStream();
    ByteArrayOutputStream stderr = new ByteArrayOutputStream();
    ByteArrayInputStream stdinStream = new ByteArrayInputStream(stdin.toString()
        .getBytes(StandardCharsets.UTF_8));
    this.execute(cmd, arg, new CommandStreams(this, stdout, stderr,
        stdinStream), null, monitor);
  }
  /**
   * Removes every path from the given list; each returned batch holds at least one path, since
   * takeBatch always accepts the first remaining one.
   */
  protected final List splitIntoBatches(List paths) {
    ArrayList batches = new ArrayList();
    List batch = takeBatch(paths);

    while (batch.size() > 0) {
      batches.add(new ArrayList(batch));
      batch = takeBatch(paths);
    }

    if (batches.isEmpty()) {
      return batches;
    } else {
      if (((List)batches.get(batches.size() - 1)).isEmpty()) {
        batches.remove(batches.size() - 1);
      }

      Check.assertTrue(((List)batches.get(batches.size() - 1)).size() > 0);
      return batches;
    }
  }
  /**
   * Builds args, then "--" and repo-relative paths; with null paths the "--" separator is left out
   * entirely.
   */
  void run(@NotNull String command, @Nullable List paths, @Nullable List args,
      @NotNull ProgressMonitor3 monitor, int... okExitCodes) throws GitException2 {
    ArrayList params = new ArrayList();
    if (args != null) {
      params.addAll(args);
    }

    if (paths != null) {
      params.add("--");
      params.addAll(this.toRepoPaths(paths));
    }

    GitMessageHandler fullOutputConsumer = new GitMessageHandler(monitor, null);
    this.execute(command, params, fullOutputConsumer, true,
        null, okExitCodes, null);
  }
  /**
   * With a limit of 10 and paths "a/bc", "de/f", "ghi", the totals are 5, 10, then 14, so "ghi"
   * stays in the list for the next call.
   */
  private List takeBatch(List paths) {
    ArrayList batch = new ArrayList();
    int totalLength = 0;

    while (paths.size() > 0) {
      Path path = (Path)paths.get(0);
      totalLength += PathUtils.toUnixPath(path).length() + 1;
      // The non-empty check lets a single path longer than the limit still form its own batch, so
      // splitIntoBatches keeps making progress.
      if (totalLength > MAX_COMMAND_LINE_LENGTH && batch.size() > 0) {
        break;
      }

      paths.remove(0);
      batch.add(path);
    }

    return batch;
  }
}
