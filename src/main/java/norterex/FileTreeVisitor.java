/*
 * Walks the working tree for StageCommand.stageChanges and records which requested paths exist on
 * disk, filling caller-owned sets in place. Each visited file or directory is located relative to
 * root as a Range. A requested path that is seen goes into matched, a symbolic link goes into
 * symlinks, and every seen path is taken out of missing. A directory is descended only when its
 * Range is in included, so everything else is pruned. Entry errors are reported to the monitor
 * when they are ignorable or a missing file; any other error is rethrown and ends the walk.
 */
package norterex;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Set;

class FileTreeVisitor implements FileVisitor {

  final Path root;

  /**
   * Directory ranges the walk may enter; any other directory is skipped along with its whole
   * subtree.
   */
  final Set included;

  final ProgressMonitor3 reporter;

  /**
   * Paths the caller asked for; a visited path found here is copied into matched.
   */
  final Set specified;

  final Set matched;

  final Set symlinks;

  /**
   * In stageChanges this starts as the requested paths, so whatever recordPath never removes was
   * not reached by the walk.
   */
  final Set missing;

  final StageCommand owner;

  FileTreeVisitor(StageCommand owner, Path root, Set included, ProgressMonitor3 reporter, Set specified, Set matched, Set symlinks, Set missing) {
    this.owner = owner;
    this.root = root;
    this.included = included;
    this.reporter = reporter;
    this.specified = specified;
    this.matched = matched;
    this.symlinks = symlinks;
    this.missing = missing;
  }

  /**
   * The raw FileVisitor hands over Object, so each callback casts to Path and delegates to the
   * typed method below.
   */
  @Override
  public FileVisitResult preVisitDirectory(Object dir, BasicFileAttributes attrs) throws IOException {
    return visitDirectoryEntry((Path) dir, attrs);
  }

  @Override
  public FileVisitResult postVisitDirectory(Object dir, IOException e) {
    return finishVisit((Path) dir, e);
  }

  @Override
  public FileVisitResult visitFile(Object file, BasicFileAttributes attrs) throws IOException {
    return visitFileEntry((Path) file, attrs);
  }

  @Override
  public FileVisitResult visitFileFailed(Object file, IOException exc) throws IOException {
    return handleVisitFailure((Path) file, exc);
  }


  /**
   * The directory is recorded before the pruning decision, so a requested directory is matched
   * even when its contents are skipped.
   */
  public FileVisitResult visitDirectoryEntry(Path dir, BasicFileAttributes attrs) throws IOException {
    recordPath(dir, attrs);

    Range dirRange;
    try {
      dirRange = FileLocator.locate(root, dir);
    } catch (InvalidPathException e) {
      throw new IOException(e);
    }
    // A directory that cannot be located, or is not an ancestor of a requested path, is skipped
    // together with its contents.
    if (dirRange != null && included.contains(dirRange)) {
      return FileVisitResult.CONTINUE;
    } else {
      return FileVisitResult.SKIP_SUBTREE;
    }
  }

  public FileVisitResult visitFileEntry(Path file, BasicFileAttributes attrs) throws IOException {
    recordPath(file, attrs);
    return FileVisitResult.CONTINUE;
  }


  public FileVisitResult handleVisitFailure(Path file, IOException exc) throws IOException {
    try {
      // A failing directory outside included is only logged, because the walk would have skipped
      // it anyway.
      if (Files.isDirectory(file)) {
        Range dir = FileLocator.locate(root, file);
        if (!included.contains(dir)) {
          GitCommand3.LOG.debug("Ignoring " + file + " due to error: " + exc.getMessage());
          return FileVisitResult.CONTINUE;
        }
      }
    } catch (Exception e) {
      // A failure while making that check is only logged, and the error falls through to the rules
      // below.
      GitCommand3.LOG.debug("Failure in visitFileFailed handling: " + e.getMessage());
    }
    // Missing files and errors that StatusScanner accepts are reported with a short message and
    // the walk continues; any other error propagates and aborts it.
    if (StatusScanner.isIgnorableError(file, exc) || exc instanceof NoSuchFileException) {
      String msg = exc.getMessage();
      if (exc instanceof NoSuchFileException) {
        msg = "no such file";
      } else if (msg == null) {
        msg = "unknown problem";
      }
      reporter.onError(file + ": " + msg);
      return FileVisitResult.CONTINUE;
    } else {
      throw exc;
    }
  }

  public FileVisitResult finishVisit(Path dir, IOException exc) {
    return FileVisitResult.CONTINUE;
  }

  private void recordPath(Path path, BasicFileAttributes attrs) throws IOException {
    // If the first lookup throws InvalidPathException or returns null, it is retried once without
    // a catch, and a second null raises RepoPathException.
    Range key = null;
    try {
      key = FileLocator.locate(root, path);
    } catch (InvalidPathException ignore) {
    }

    if (key == null) {
      key = FileLocator.locate(root, path);
    }

    if (key == null) {
      throw new RepoPathException("createRelativeDirectory returns null (2)", path + ";" + root);
    }

    if (specified.contains(key)) {
      matched.add(key);
    }

    if (attrs.isSymbolicLink()) {
      symlinks.add(key);
    }

    // Every seen path is removed, requested or not, so missing keeps only requested paths the walk
    // never reached.
    missing.remove(key);
  }
}
