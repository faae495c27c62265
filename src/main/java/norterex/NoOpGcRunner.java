/*
 * GcRunner.NO_OP implementation that returns at once and leaves the repository untouched, even
 * when a command is given.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NoOpGcRunner implements GcRunner {
  @Override
  public void run(@Nullable Command command, long count, long sizeBytes, @NotNull GcOptions options) {
  }
}
