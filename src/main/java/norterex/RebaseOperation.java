/*
 * A drop operation that rebases HEAD onto a given branch.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RebaseOperation extends AbstractDropOperation {
  final BranchName target;
  final DropHandler handler;

  RebaseOperation(DropHandler handler, String title, String description, RepoKey repoKey, RepoEnvironment environment, BranchName target) {
    super(title, description, repoKey, environment);
    this.handler = handler;
    this.target = target;
  }

  @NotNull
  @Override
  protected AbortStep createJob(@NotNull RepoKey repoKey, @NotNull UiContext ui) {
    // RebaseJobs builds the job from the target branch, a false flag, the repository key, the
    // handler's environment and the UI.
    final AbortStep res = RebaseJobs.create(target, false, repoKey, handler.context, ui);
    return res;
  }
}
