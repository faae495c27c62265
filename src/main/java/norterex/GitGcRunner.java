/*
 * Runs two git invocations in order, gc and then prune, each with config overrides that make
 * reflog and unreachable-object expiry immediate.
 */
package norterex;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GitGcRunner implements GcRunner {
  @Override
  public void run(@Nullable Command command, long entryCount, long sizeBytes, @NotNull GcOptions options) throws VcsException {
    // With no command there is nothing to run, so the call returns without error.
    if (command != null) {
      // Each -c pair overrides one git config value for this invocation only. autoDetach=0 keeps
      // gc in the foreground, so it finishes before prune starts. The zero reflog expiries let
      // objects reachable only through reflogs be pruned.
      command.run(Arrays.asList("-c", "gc.autoDetach=0", "-c", "gc.reflogExpire=0", "-c", "gc.reflogExpireUnreachable=0", "-c", "gc.rerereresolved=0", "-c", "gc.rerereunresolved=0", "-c", "gc.pruneExpire=now", "-c", "gc.pruneExpire=now", "gc", "--prune", "--aggressive"), null, null);
      command.run(Arrays.asList("-c", "gc.autoDetach=0", "-c", "gc.reflogExpire=0", "-c", "gc.reflogExpireUnreachable=0", "-c", "gc.rerereresolved=0", "-c", "gc.rerereunresolved=0", "-c", "gc.pruneExpire=now", "-c", "gc.pruneExpire=now", "prune"), null, null);
    }
  }
}
