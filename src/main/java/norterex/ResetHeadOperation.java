/*
 * A drop operation that resets HEAD to a given commit.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ResetHeadOperation extends AbstractDropOperation {
  final CommitId commit;
  final DropHandler handler;

  ResetHeadOperation(DropHandler handler, String title, String description, RepoKey repoKey, RepoEnvironment environment, CommitId commit) {
    super(title, description, repoKey, environment);
    this.handler = handler;
    this.commit = commit;
  }

  @NotNull
  @Override
  protected AbortStep createJob(@NotNull RepoKey repoKey, @NotNull UiContext ui) {
    // A mixed reset of HEAD to the commit, using the handler's job support, environment and
    // history support.
    return new ResetJob(false, repoKey, commit, ResetMode.mixed, true, handler.context.getJobSupport(), handler.context, handler.context.getHistorySupport(), ui);
  }
}
