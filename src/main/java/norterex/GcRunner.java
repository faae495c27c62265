/*
 * Strategy for garbage-collecting a repository, given a git command, an entry count, a size and
 * options. NO_OP does nothing, and GIT_GC runs git gc and then git prune.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GcRunner {
  public static final GcRunner NO_OP = new NoOpGcRunner();
  public static final GcRunner GIT_GC = new GitGcRunner();

  void run(@Nullable Command gitCommand, long entryCount, long sizeBytes, @NotNull GcOptions options) throws VcsException;
}
