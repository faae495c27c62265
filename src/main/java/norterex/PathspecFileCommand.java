/*
 * Runs a Git command over a list of path ranges by one of three routes. Without
 * --pathspec-from-file support, meaning Git below 2.25 or the debug flag off, paths are resolved
 * and sent in batches. With support, unforced and a short enough command line, they go in a single
 * run. Otherwise they are NUL-encoded and handed to Git over stdin or through a temp file, chosen
 * by core.pathspecFile.stdin, and the temp file is deleted afterwards unless
 * core.pathspecFile.keep is true.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PathspecFileCommand extends PathspecCommand {
  /**
   * Read once at class initialization; false turns off the pathspec-file route whatever the Git
   * version.
   */
  private static final boolean pathspecFileEnabled = Settings.getBoolean("debug.core.pathspecFile.enabled", true);
  private static final BooleanProp pathspecStdinProp = new @QPropDescB(key = "core.pathspecFile.stdin", def = true, needsRestart = false, desc = "Set to `false` to make NorteRex write pathspecs to files instead of passing to Git over stdin.") PathspecStdinProp();
  private static final BooleanProp pathspecKeepProp = new @QPropDescB(key = "core.pathspecFile.keep", def = false, needsRestart = false, desc = "Set to `true` to keep generated pathspec files present until NorteRex is shutdown.") PathspecKeepProp();
  /**
   * When true, the length check is skipped and the pathspec-file route is taken whenever
   * usePathspecFile allows it.
   */
  private static final BooleanProp pathspecForceProp = new @QPropDescB(key = "core.pathspecFile.force", def = false, needsRestart = false, desc = "By default, NorteRex will use the --pathspec-file option when invoking Git commands only if the command line would grow too long. Set this option to `true` to force NorteRex using --pathspec-file always (if applicable for the command).") PathspecForceProp();
  @NotNull
  private final TempFileFactory tempFileFactory;

  protected PathspecFileCommand(@NotNull RepoKey myRepo, @NotNull ProcessRunner2 runner, @NotNull TempFileFactory tempFileFactory) {
    super(myRepo, runner);
    this.tempFileFactory = tempFileFactory;
  }
  @NotNull
  protected TempFileFactory getTempFileFactory() {
    TempFileFactory tmp = this.tempFileFactory;
    return tmp;
  }
  protected final boolean usePathspecFile() throws AuthException, StorageException {
    // Both conditions must hold; if either fails, runWithPathspec falls back to batched runs.
    return CachedVersionProbe.isAtLeast(this.getRepositoryName(), "2.25") && pathspecFileEnabled;
  }
  protected final void runWithPathspec(String cmd, List ranges, @Nullable List args,
      @NotNull ProgressMonitor3 monitor, CommandResult commandResult, int... okExitCodes)
      throws GitException2 {
    // The property values are fetched on each call rather than cached in fields.
    if (!this.usePathspecFile()) {
      this.runInBatches(cmd, this.resolveAll(ranges), args, monitor,
          commandResult, okExitCodes);
    } else if (!pathspecForceProp.getValue()
        && !exceedsCommandLength(this.getContext2().getPath(), ranges)) {
      this.run(cmd, this.resolveAll(ranges), args, monitor, okExitCodes);
    } else {
      LOG.debug("Using --pathspec-from-file containing following: " + ranges);
      Path pathspecFile = null;
      try {
        GitMessageHandler ex = new GitMessageHandler(monitor, null);
        ProgressMonitor3 monitor2 = ProgressMonitorAdapter.adapt(ex);
        List pathspecArgs = new ArrayList();
        // Paths are written as UTF-8 with a NUL after each, which is why --pathspec-file-nul is
        // added on both routes.
        byte[] pathspecBytes = encodePathspecs(ranges);
        MonitorStreams result;
        if (pathspecStdinProp.getValue()) {
          ByteArrayInputStream stdin = new ByteArrayInputStream(pathspecBytes);
          result = new ByteStreamResult(this, monitor2, stdin);
          // A file name of "-" makes Git read the pathspecs from stdin, fed here from memory.
          pathspecArgs.add("--pathspec-from-file=-");
        } else {
          result = new MonitorStreams(monitor2);
          // File route: the same bytes go into a fresh temp file whose path is passed to Git.
          pathspecFile = this.tempFileFactory.createTempFile("pathspec", ".nul");
          Files.write(pathspecFile, pathspecBytes);
          pathspecArgs.add("--pathspec-from-file=" + pathspecFile.toString());
        }

        pathspecArgs.add("--pathspec-file-nul");
        if (args != null) {
          // Caller arguments are inserted at index 0, ahead of the pathspec options.
          pathspecArgs.addAll(0, args);
        }

        this.checkExitCode(cmd, ex, okExitCodes, this.execute(cmd, pathspecArgs, null,
            result, null, true, null, monitor2));
      } catch (IOException e) {
        throw new GitException2(e);
      } finally {
        // Runs whether or not the command failed; a delete failure is swallowed so it never
        // replaces the command's own outcome.
        if (pathspecFile != null && !pathspecKeepProp.getValue()) {
          try {
            // lets the catch below accept an IOException from the delete call
            if (false) {
              throw (IOException) null;
            }
            ProcessUtils.delete(pathspecFile);
          } catch (IOException ex) {
            ;
          }
        }

      }

    }
  }
  private void runInBatches(String cmd, List ranges, @Nullable List args,
      @NotNull ProgressMonitor3 monitor, CommandResult commandResult, int... okExitCodes)
      throws GitException2 {
    // splitIntoBatches gets a copy of the resolved list, and each batch is a separate run, so one
    // call may start several Git processes.
    List batches = this.splitIntoBatches(new ArrayList(ranges));
    Iterator iterator = new BatchIterator(batches, commandResult);

    while (iterator.hasNext()) {
      List batch = (List)iterator.next();
      this.run(cmd, batch, args, monitor, okExitCodes);
    }

  }
  /**
   * Example: paths a.txt and dir/b become the bytes of a.txt, NUL, the bytes of dir/b, NUL, so the
   * last path is NUL-terminated too; an empty list gives an empty array.
   */
  private static byte[] encodePathspecs(@NotNull List paths)
      throws GitException2 {
    try {
      ByteArrayOutputStream ex = new ByteArrayOutputStream();
      Iterator iterator = paths.iterator();

      while (iterator.hasNext()) {
        Range path = (Range)iterator.next();
        ex.write(path.getPath().getBytes(StandardCharsets.UTF_8));
        ex.write(0);
      }

      return ex.toByteArray();
    } catch (IOException e) {
      throw new GitException2(e.getMessage(), e);
    }
  }
  /**
   * Estimates length per path as the absolute repo path plus two separators plus the path. With a
   * 40-character repo path, each 20-character path adds 62, so the total passes 32000 at the 517th
   * path and true is returned at once; an empty list gives false.
   */
  private static boolean exceedsCommandLength(@NotNull Path myRepoPath, @NotNull List paths) {
    int baseLength = myRepoPath.toAbsolutePath().toString().length() + 1 + 1;
    int totalLength = 0;

    for (Iterator iterator = paths.iterator(); iterator.hasNext(); ) {
      Range path = (Range)iterator.next();
      totalLength += baseLength + path.getPath().length();
      if (totalLength > 32000) {
        return true;
      }
    }

    return false;
  }
}
