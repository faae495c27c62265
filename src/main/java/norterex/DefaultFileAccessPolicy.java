/*
 * Default policy: commands go to the repository's executor, the file system is
 * DetectedFS.INSTANCE, reads are always allowed, and writes are allowed unless Repository2 reports
 * read-only mode.
 */
package norterex;

import java.io.File;

import org.eclipse.jgit.util.FS;

class DefaultFileAccessPolicy implements FileAccessPolicy {
  @Override
  public boolean isEnabled() {
    return true;
  }

  @Override
  public boolean execute(Repository2 repo, String commandLine, String workDir, boolean readOnly) {
    return repo.getExecutor().execute(commandLine, null, workDir, false);
  }

  @Override
  public FS getFileSystem() {
    return DetectedFS.INSTANCE;
  }

  @Override
  public boolean allowsWrite(File dir) {
    // The directory argument is ignored; the answer depends only on the global read-only flag.
    return !Repository2.isReadOnly();
  }

  @Override
  public boolean allowsRead(File dir) {
    return true;
  }
}
