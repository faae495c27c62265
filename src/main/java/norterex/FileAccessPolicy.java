/*
 * Policy that decides whether directories may be read or written, runs command lines against a
 * repository and supplies the JGit file system. NO_OP holds a DefaultFileAccessPolicy.
 */
package norterex;

import java.io.File;

import org.eclipse.jgit.util.FS;

public interface FileAccessPolicy {
  FileAccessPolicy NO_OP = new DefaultFileAccessPolicy();

  boolean isEnabled();

  boolean execute(Repository2 repo, String commandLine, String workDir, boolean readOnly);

  FS getFileSystem();

  boolean allowsWrite(File dir);

  boolean allowsRead(File dir);
}
