/*
 * A drop operation that checks out the branch of the drop target.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CheckOutRefOperation extends AbstractDropOperation {
  final GerritContext source;
  final DropHandler handler;

  CheckOutRefOperation(DropHandler handler, String title, String description, RepoKey repoKey, RepoEnvironment environment, GerritContext source) {
    super(title, description, repoKey, environment);
    this.handler = handler;
    this.source = source;
  }

  @NotNull
  @Override
  protected AbortStep createJob(@NotNull RepoKey repoKey, @NotNull UiContext ui) {
    // The branch to check out is the drop target's repository ref; DropHandler creates this
    // operation only for a local branch that is not HEAD.
    return new CheckOutJob(repoKey, CheckOutSpec.create(source.getRepository(), null, false, false), handler.context.getJobSupport(), handler.context, ui);
  }
}
