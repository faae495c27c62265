/*
 * Merges a GitLab merge request on the server as a merge job. It resolves the locally chosen
 * commit against the repository configuration, then asks a merge client for the request's target
 * repository to accept the merge request at that resolved commit, with an optional message.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GitLabServerMergeJob extends AbstractMergeJob<MergeRequest> {
  private final CommitId commitId;
  /**
   * May be null, in which case acceptMergeRequest receives no additional message.
   */
  private final String commitMessage;

  public GitLabServerMergeJob(@NotNull MergeRequest connection, @NotNull CommitId commitId, @NotNull ApiSession project, @Nullable String commitMessage, @NotNull RepoInfo options, @NotNull ConnectionSettings context, @NotNull RepoContext2 repo, @NotNull UiContext monitor) {
    super(connection, project, options, context, repo, GitLabMergeRequestNames.gitLabNames, monitor);

    this.commitId = commitId;
    this.commitMessage = commitMessage;
  }

  @Override
  protected void mergeInto(@NotNull MergeRequest connection, @NotNull ConnectionSettings context, @NotNull ApiSession project, RepoContext4 repo, CancelFlag cancelFlag, @NotNull UiContext monitor) throws GitException2 {
    final GitLabContext ctx = (GitLabContext)connection.getData();

    // The client is bound to the merge request's target repository, taken from its GitLab data,
    // not to the local project.
    final MergeClient mergeClient = (MergeClient)ClientFactory.createClient(true, context, project, (Repository)ctx.getTarget().getRepository(), monitor);
    // The resolved id, not the raw constructor value, is what the server receives, and resolution
    // observes the job's cancel flag.
    final CommitId serverCommitId = MergeCommands.resolveCommit(this.commitId, repo.getRepoConfig(), cancelFlag);
    mergeClient.acceptMergeRequest(ctx, serverCommitId, this.commitMessage);
  }
}
