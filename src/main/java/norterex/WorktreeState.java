/*
 * Reads the linked worktrees recorded under a git directory's "worktrees" folder. parse walks each
 * subdirectory, reads the first lines of its gitdir and HEAD files, and builds one PathPair per
 * distinct working directory. Each problem is logged, and the first one is kept as the warning.
 * forRepository starts from the common dir and turns GitException2 into null. forPath first
 * locates the git dir from any path.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WorktreeState {
  private static final Logger log = LoggerFactory.getLogger("norterex.core.worktree");
  private final Path path;
  /**
   * Holds PathPair entries, one per distinct working directory found by parse.
   */
  private final List worktrees;
  private final String warning;

  @Nullable
  public static WorktreeState forRepository(RepoConfig repository) {
    try {
      // A failure is logged and returned as null, the same result as having no worktrees.
      return parse(ConfigFiles.getCommonDir(repository.getGitDir()));
    } catch (GitException2 e) {
      log.error(e.getMessage());
      return null;
    }
  }

  @Nullable
  public static WorktreeState forPath(@NotNull Path path) throws GitException2 {
    if (path == null) {
      invalidArgument(0);
    }

    Path repo = RepoConfig.findGitDir(path);
    // Returns null when no git directory is found for the path.
    return repo == null ? null : parse(repo);
  }

  private WorktreeState(Path path, List worktrees, @Nullable String warning) {
    this.path = path;
    this.worktrees = worktrees;
    this.warning = warning;
  }

  public Path getPath() {
    return this.path;
  }

  /**
   * A set, so entries with equal values collapse into one.
   */
  public Set getRefs() {
    Set refs = new HashSet();
    Iterator iterator = this.worktrees.iterator();

    while(iterator.hasNext()) {
      PathPair path = (PathPair)iterator.next();
      refs.add(path.path);
    }

    return refs;
  }

  @Nullable
  public String getWarning() {
    return this.warning;
  }

  @Nullable
  public PathPair findByName(String name) {
    Iterator iterator = this.worktrees.iterator();

    while(iterator.hasNext()) {
      PathPair path = (PathPair)iterator.next();
      // Compares the last path element of each entry's baseDir, in unix form, with the name;
      // returns the first match or null.
      if (PathUtils.toUnixPath(path.baseDir.getFileName()).equals(name)) {
        return path;
      }
    }

    return null;
  }

  public Set getWorkdirs() {
    Set repos = new HashSet();
    Iterator iterator = this.worktrees.iterator();

    while(iterator.hasNext()) {
      PathPair path = (PathPair)iterator.next();
      repos.add(path.resolver);
    }

    return repos;
  }

  @Nullable
  private static WorktreeState parse(@NotNull Path path) throws GitException2 {
    if (path == null) {
      invalidArgument(1);
    }

    // A path with no file name, such as a filesystem root, yields null.
    Path fileName = path.getFileName();
    if (fileName == null) {
      return null;
    } else {
      // The parent of the git directory becomes the state's path, e.g. /work/repo for
      // /work/repo/.git.
      Path repoDir = (Path)Check.notNull(path.getParent());
      Path worktreesDir = path.resolve("worktrees");
      // Without a worktrees directory there is nothing to read, so the result is null.
      if (!Files.isDirectory(worktreesDir)) {
        return null;
      } else {
        List children = ProcessUtils.listChildren(worktreesDir);
        Set workdirs = new HashSet();
        List worktrees = new ArrayList();
        String warning = null;
        Iterator iterator = children.iterator();

        while(true) {
          while(iterator.hasNext()) {
            Path child = (Path)iterator.next();
            if (!Files.isDirectory(child)) {
              continue;
            } else {
              Path gitDirFile = child.resolve("gitdir");
              // A missing or empty gitdir file only records a warning and skips this entry.
              String gitDir = readFirstLine(gitDirFile);
              if (gitDir == null) {
                warning = appendWarning(warning, "File not found: '" + gitDirFile + "'");
              } else {
                Path workdir = PathUtils.toPath(gitDir);
                // Entries failing this check are reported as unexpected and skipped.
                if (workdir == null || !workdir.isAbsolute() || Files.isDirectory(workdir)) {
                  warning = appendWarning(warning, "Unexpected workdir '" + gitDir + "' at '" + child + "'");
                } else {
                  Path repoParent = workdir.getParent();
                  // The parent of the gitdir path, e.g. /w/feat for /w/feat/.git, is the
                  // deduplication key; a second entry with the same parent is reported as a
                  // duplicate.
                  if (workdirs.add(repoParent)) {
                    String headFile = readFirstLine(child.resolve("HEAD"));
                    if (headFile == null) {
                      warning = appendWarning(warning, "No head ref found for '" + child + "'");
                    } else {
                      String ref = "ref: ";
                      BranchName branch;
                      // "ref: refs/heads/x" yields refs/heads/x, while a HEAD without the prefix
                      // is passed to BranchName.of as it is.
                      if (headFile.startsWith("ref: ")) {
                        branch = BranchName.of(headFile.substring("ref: ".length()));
                      } else {
                        branch = BranchName.of(headFile);
                      }

                      worktrees.add(new PathPair(repoParent, child, branch));
                    }
                  } else {
                    warning = appendWarning(warning, "Duplicate workdir '" + gitDir + "' at '" + child + "'");
                  }
                }
              }
            }
          }

          // Returns null when no entry survived, even if warnings were raised; otherwise the state
          // carries the first warning.
          return worktrees.size() > 0 ? new WorktreeState(repoDir, worktrees, warning) : null;
        }
      }
    }
  }

  /**
   * Every message is logged, but only the first one is kept.
   */
  private static String appendWarning(@Nullable String warning, String msg) {
    log.error(msg);
    return warning != null ? warning : msg;
  }

  @Nullable
  private static String readFirstLine(Path file) throws GitException2 {
    String content = FileContentReader.read(file);
    if (content == null) {
      return null;
    } else {
      List lines = StringUtils.split(content, false);
      // Returns the first line of the split content, or null when there is none.
      return lines.size() > 0 ? (String)lines.get(0) : null;
    }
  }

  private static void invalidArgument(int argument) {
    String msg = String.format("Argument %s for @NotNull parameter must not be null", "0");
    IllegalArgumentException ex = new IllegalArgumentException(msg);
    throw ex;
  }
}
