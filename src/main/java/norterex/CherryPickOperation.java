/*
 * A drop operation that cherry-picks one or more commits onto a target branch, using the range
 * selection that DropHandler resolved for them.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class CherryPickOperation extends AbstractDropOperation {
  /**
   * Commit ids in the order they are picked; DropHandler reverses the drag order before passing
   * them in.
   */
  final List commits;
  final RangeSelection commitSet;
  final BranchName target;
  final DropHandler handler;

  CherryPickOperation(DropHandler handler, String title, String description, RepoKey repoKey, RepoEnvironment environment, List commits, RangeSelection commitSet, BranchName target) {
    super(title, description, repoKey, environment);
    this.handler = handler;
    this.commits = commits;
    this.commitSet = commitSet;
    this.target = target;
  }

  @NotNull
  @Override
  protected AbortStep createJob(@NotNull RepoKey repoKey, @NotNull UiContext ui) {
    // commitSet is checked to be non-null. Its range goes to the job together with the handler's
    // job support, history support and refs model; the two flags are passed as true and false.
    return new CherryPickJob(repoKey, commits, true, false, (Range) ((RangeSelection) Check.notNull(commitSet)).range, target, handler.context.getJobSupport(), handler.context, handler.context.getHistorySupport(), handler.refs, ui);
  }
}
