/*
 * A drop operation that moves a dragged ref to a given commit.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class UpdateRefOperation extends AbstractDropOperation {
  final GerritJobContext source;
  final CommitId commit;
  final DropHandler handler;

  UpdateRefOperation(DropHandler handler, String title, String description, RepoKey repoKey, RepoEnvironment environment, GerritJobContext source, CommitId commit) {
    super(title, description, repoKey, environment);
    this.handler = handler;
    this.source = source;
    this.commit = commit;
  }

  @NotNull
  @Override
  protected AbortStep createJob(@NotNull RepoKey repoKey, @NotNull UiContext ui) {
    // Only the ref, the commit and the repository key reach the job; neither the UI context nor
    // the handler is used here.
    return new UpdateRefJob(source.getRepository(), commit, repoKey);
  }
}
