/*
 * Stages a list of paths by walking the working tree with FileTreeVisitor to find which of them
 * exist, then splits them among git add, git rm and git rm --cached. stageChanges first gathers
 * every ancestor directory of the files, so the walk only enters directories where a requested
 * path can be. Leftover paths are then checked directly on disk. When add is set, paths that are
 * still missing are sorted by whether a symbolic link lies above them. The up to three git runs
 * share one CommandResult, split evenly over the runs that happen. addAll instead stages
 * everything with "add -- .".
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class StageCommand extends PathspecFileCommand {

  @NotNull
  private final RepoConfig config;

  public StageCommand(@NotNull RepoKey repoKey, @NotNull ProcessRunner2 runner, @NotNull RepoConfig config, @NotNull TempFileFactory context) {
    super(repoKey, runner, context);
    this.config = config;
  }

  public void addAll(@NotNull ProgressMonitor3 progressMonitor) throws GitException2 {
    List argList = new ArrayList();
    argList.add("--");
    argList.add(".");
    execute("add", argList, progressMonitor);
  }

  public void stageChanges(List allFilesToStage, boolean force, boolean add, @NotNull ProgressMonitor3 progressMonitor, CommandResult result)
    throws GitException2 {
    RepoKey key = getContext2();
    // collect all ancestor directories of the given files
    Set relativeDirectories = new HashSet();
    for (Iterator iterator = allFilesToStage.iterator(); iterator.hasNext(); ) {
      Range file;
      // The loop stops as soon as add returns false, because an ancestor already in the set means
      // all higher ones are too. For example, after a/b/c.txt has added a/b and a, the file
      // a/b/d.txt stops at a/b at once.
      for (file = ((Range) iterator.next()).getParent(); file != null && relativeDirectories.add(file); file = file.getParent()) {
      }
    }

    Path root;
    try {
      // The walk starts from this real path, so every path it visits lies under root and can be
      // located against it.
      root = key.getPath().toRealPath();
    } catch (IOException e) {
      throw new GitException2(e);
    }

    LOG.debug("Files to process: " + CollectionUtil.sorted(allFilesToStage, PathOrder.COMPARATOR));

    // Both sets start as copies of the request; the visitor moves found paths into filesToAdd and
    // out of missingPaths.
    Set fileRanges = new HashSet(allFilesToStage);
    Set missingPaths = new HashSet(allFilesToStage);
    Set symlinks = new HashSet();
    Set filesToAdd = new HashSet();

    try {
      FileTreeVisitor visitor = new FileTreeVisitor(this, root, relativeDirectories, progressMonitor, fileRanges, filesToAdd, symlinks, missingPaths);
      Files.walkFileTree(root, visitor);
    } catch (IOException e) {
      throw new GitException2(e);
    }

    boolean ignoreCase = config.getConfig().getBoolean("core", "ignorecase", false);
    if (missingPaths.size() > 0) {
      // The loop runs over a copy because missingPaths is changed inside it.
      for (Range path : new ArrayList<Range>(missingPaths)) {
        try {
          Path path2 = PathUtils.resolveRelative(root, path.getPath());
          // A path the walk missed that still exists when resolved directly leaves missingPaths
          // either way, but it is staged only when core.ignorecase is true.
          if (PathUtils.exists(path2)) {
            if (ignoreCase) {
              filesToAdd.add(path);
            }
            missingPaths.remove(path);
          }
        } catch (IOException e) {
          throw new GitException2(e);
        }
      }
    }

    if (filesToAdd.size() > 0) {
      LOG.debug("Files to add: " + CollectionUtil.sorted(filesToAdd, PathOrder.COMPARATOR));
    }
    if (missingPaths.size() > 0) {
      LOG.debug("Missing files: " + CollectionUtil.sorted(missingPaths, PathOrder.COMPARATOR));
    }

    Set filesToRemove = new HashSet();
    Set symlinkedFilesToListCached = new HashSet();


    if (add) {
      for (Range path : (Set<Range>) missingPaths) {
        try {
          Path fullPath = root.resolve(path.getPath());
          boolean exists = PathUtils.exists(fullPath);
          if (exists) {
            // An existing path is an error unless core.ignorecase is false and the name differs in
            // case from the one on disk. With ignorecase true, every existing path throws here,
            // and a case-only mismatch falls through to classification.
            boolean rightCase = ignoreCase ? true : Objects.equals(path, resolveRealCase(root, path));
            if (rightCase) {
              throw new RepoPathException("missingFileExists: ignoreCase=" + ignoreCase, path.getPath());
            }
          }
          classifyPath(path, symlinks, filesToAdd, filesToRemove, symlinkedFilesToListCached);
        } catch (IOException e) {
          throw new GitException2(e);
        }
      }
    }

    if (filesToRemove.size() > 0) {
      LOG.debug("Files to remove: " + CollectionUtil.sorted(filesToRemove, PathOrder.COMPARATOR));
    }
    if (symlinkedFilesToListCached.size() > 0) {
      LOG.debug("Symlinks to remove: " + CollectionUtil.sorted(symlinkedFilesToListCached, PathOrder.COMPARATOR));
    }

    // count is the number of git runs that will happen, and step gives each run its own slice. If
    // only the add and the cached removal happen, count is 2 and they get slices 0 and 1.
    int count = 0;
    if (filesToAdd.size() > 0) count++;
    if (filesToRemove.size() > 0) count++;
    if (symlinkedFilesToListCached.size() > 0) count++;
    int step = 0;
    if (filesToAdd.size() > 0) {
      List argList = new ArrayList();
      if (force) {
        argList.add("--force");
      } else {
        // Without force, --update limits git add to paths git already tracks.
        argList.add("--update");
      }
      runWithPathspec("add", CollectionUtil.sorted(filesToAdd, PathOrder.COMPARATOR), argList, progressMonitor, ProgressSplitter.split(result, step++, count));
    }
    if (filesToRemove.size() > 0) {
      List argList = null;
      runWithPathspec("rm", CollectionUtil.sorted(filesToRemove, PathOrder.COMPARATOR), argList, progressMonitor, ProgressSplitter.split(result, step++, count));
    }
    if (symlinkedFilesToListCached.size() > 0) {
      // These paths lie under a symbolic link, so --cached drops them from the index only.
      List argList = Collections.singletonList("--cached");
      runWithPathspec("rm", CollectionUtil.sorted(symlinkedFilesToListCached, PathOrder.COMPARATOR), argList, progressMonitor, ProgressSplitter.split(result, step, count));
    }
  }

  /**
   * Checks the path itself and then each ancestor in turn. If any of them is a symlink, the path
   * goes to the cached removal, and otherwise to the plain removal. If that symlink is also being
   * added, the path is dropped entirely. For example, link/x.txt is skipped when link is a staged
   * symlink.
   */
  private static void classifyPath(Range path, Set symlinks, Set filesToAdd, Set filesToRemove, Set symlinkedFilesToListCached) {
    boolean hasSymLinkAncestor = false;
    for (Range p = path; p != null; p = p.getParent()) {
      if (symlinks.contains(p)) {
        hasSymLinkAncestor = true;
        if (filesToAdd.contains(p)) {
          return;
        }
      }
    }
    if (hasSymLinkAncestor) {
      symlinkedFilesToListCached.add(path);
    } else {
      filesToRemove.add(path);
    }
  }

  /**
   * Relativizes the absolute path back against root and locates it to get the name as stored on
   * disk. Falling back to the given path makes the caller treat the case as matching.
   */
  private static Range resolveRealCase(@NotNull Path root, @NotNull Range path) {
    Range realPathCase = FileLocator.locate(root, ProcessUtils.relativize(root.resolve(path.getPath()), root));
    if (realPathCase != null) {
      return realPathCase;
    }
    LOG.debug("Could not scan path with correct case: " + path + ", root=" + root);
    return path;
  }
}
