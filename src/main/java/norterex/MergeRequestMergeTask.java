/*
 * Runs a merge for a merge request context through a MergeExecutor. Inside the executor callback
 * it creates a merge client for the request's target repository, turns the optional server message
 * into a commit limit, and merges the source branch into branchRef using the context's
 * confirm-action pair.
 */
package norterex;

class MergeRequestMergeTask extends AbstractTask {

  final MergeRequestContext request;
  final MergeExecutor executor;
  final BranchName branchRef;
  final MergeSession session;

  MergeRequestMergeTask(MergeSession session, MergeRequestContext connection, MergeExecutor executor, BranchName branchRef) {
    this.session = session;
    this.request = connection;
    this.executor = executor;
    this.branchRef = branchRef;
  }

  @Override
  protected void execute() {
    final MergeTarget target = request.getMergeTarget();
    final Repository repo = (Repository)target.getRepository();
    // first and second of the pair are passed to merge as strings, in that order.
    final ConfirmActionPair pair = this.request.getConfirmAction();
    final String serverMessage = request.getServerMessage();
    executor.run(repo, (apiSession, mergeRepo, repoContext, gitContext, gitEnvironment, refreshContext, progress, cancelFlag, monitor) -> {
      final MergeClient mergeClient = (MergeClient)ClientFactory.createClient(true, session.settings, apiSession, mergeRepo, monitor);
      final Integer commitLimit;
      // With no server message the commit limit stays null; otherwise it is parsed with the
      // client's settings.
      if (serverMessage != null) {
        commitLimit = new NumberParser(mergeClient.getSettings()).parse(serverMessage);
      } else {
        commitLimit = null;
      }

      mergeClient.merge(repo, target.getSourceBranch().getName(), branchRef.getName(), (String)pair.first, (String)pair.second, commitLimit);
    });
  }

}
