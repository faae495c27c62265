/*
 * Collects the worktrees git reports it would prune by matching each "Removing worktrees/<name>:
 * ..." line against the given WorktreeState. The unresolved flag is raised when a line cannot be
 * matched. Every line is also passed on to the base handler.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class WorktreePruneOutputHandler extends LineHandler {
  boolean unresolved;
  final List prunedWorktrees = new ArrayList();
  private final WorktreeState state;

  protected WorktreePruneOutputHandler(WorktreeState state, ProgressMonitor3 monitor) {
    super(monitor);
    this.state = state;
  }

  @Override
  public void handleLine(@NotNull String line) {
    if (line == null) {
      invalidArgument(0);
    }

    if (line.startsWith("Removing worktrees/")) {
      String name = line.substring("Removing worktrees/".length());
      // For "Removing worktrees/feat: gitdir file points to non-existent location", the name
      // becomes "feat". Without ": " after a non-empty name, pos is at most 0 and the line counts
      // as unresolved.
      int pos = name.indexOf(": ");
      PathPair pair = null;
      if (pos > 0) {
        name = name.substring(0, pos);
        pair = this.state.findByName(name);
      }

      if (pair != null) {
        this.prunedWorktrees.add(pair);
      } else {
        this.unresolved = true;
      }
    }

    super.handleLine(line);
  }

  // git prints what it would prune on stderr
  @Override
  public void onError(@NotNull String line) {
    // Only lines with the prune prefix are rerouted to handleLine; other error lines keep the base
    // behaviour.
    if (line.startsWith("Removing worktrees/")) {
      handleLine(line);
    } else {
      super.onError(line);
    }
  }

  private static void invalidArgument(int argument) {
    String msg = String.format("Argument %s for @NotNull parameter must not be null", "0");
    IllegalArgumentException ex = new IllegalArgumentException(msg);
    throw ex;
  }
}
