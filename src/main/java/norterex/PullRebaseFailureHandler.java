/*
 * Message handler for pull output. It flags one exact refusal line as a warning and supplies a
 * merge-conflict message when the base handler returns none.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class PullRebaseFailureHandler extends GitMessageHandler {
  final PullStrategy strategy;
  final PullCommand owner;

  PullRebaseFailureHandler(PullCommand owner, ProgressMonitor3 tracker, ProgressLineTracker s, PullStrategy strategy) {
    super(tracker, s);
    this.owner = owner;
    this.strategy = strategy;
  }

  @Override
  protected boolean isWarningLine(String s) {
    return s.equals("refusing to pull with rebase: your working tree is not up-to-date");
  }

  @Nullable
  @Override
  public String getConflictMessage(int state) {
    final String message = super.getConflictMessage(state);
    if (message != null) {
      return message;
    }
    // State 1 yields the merge text only for strategies other than REBASE; for REBASE the result
    // stays null.
    if (state == 1 && strategy != PullStrategy.REBASE) {
      return "Merging the remote changes failed with conflicts.";
    }
    return null;
  }
}
