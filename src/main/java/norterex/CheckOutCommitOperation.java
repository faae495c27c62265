/*
 * A drop operation that checks out a single commit id; DropHandler offers it when a dragged source
 * without a ref is dropped somewhere other than an unchecked-out local branch.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CheckOutCommitOperation extends AbstractDropOperation {
  final CommitId commit;
  final DropHandler handler;

  CheckOutCommitOperation(DropHandler handler, String title, String description, RepoKey repoKey, RepoEnvironment environment, CommitId commit) {
    super(title, description, repoKey, environment);
    this.handler = handler;
    this.commit = commit;
  }

  @NotNull
  @Override
  protected AbortStep createJob(@NotNull RepoKey repoKey, @NotNull UiContext ui) {
    // The spec wraps the commit in a CommitRef, with a null second argument and both flags false;
    // job support and context come from the handler's environment.
    return new CheckOutJob(repoKey, CheckOutSpec.create(new CommitRef(commit), null, false, false), handler.context.getJobSupport(), handler.context, ui);
  }
}
