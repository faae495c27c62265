/*
 * Runs once the create-pull-request dialog has been confirmed. It reads the target branch, draft
 * flag, title and description from the dialog, then asks the runner to execute, for the target
 * repository, a job that builds a GitHub API client. That client creates a pull request from
 * mergeRef into the target branch.
 */
package norterex;

class MergeCompletionTask extends AbstractTask {
    final CreatePullRequestDialog pullRequestSet;
    final RepositoryTaskRunner callback;
    final BranchName mergeRef;
    final PullRequestAction owner;

    MergeCompletionTask(PullRequestAction owner, CreatePullRequestDialog pullRequestSet, RepositoryTaskRunner callback, BranchName mergeRef) {
        this.owner = owner;
        this.pullRequestSet = pullRequestSet;
        this.callback = callback;
        this.mergeRef = mergeRef;
    }

    @Override
    protected void execute() {
        // These values are read from the dialog before the job is handed to the runner, and the
        // job uses these captured copies.
        RepositoryBranch target = this.pullRequestSet.getTarget();
        boolean draft = this.pullRequestSet.isDraft();
        GithubRepository targetRepo = (GithubRepository)target.getRepository();
        ConfirmActionPair titleAndDescription = this.pullRequestSet.getTitleAndDescription();
        RepositoryTaskRunner runner = this.callback;
        BranchName mergeRef = this.mergeRef;
        runner.run(
                targetRepo,
                (session, repoId, repoPath, envCtx, cancelFlag, binding, repoCtx, progCtx, ui) -> {
                    // createApi returns a pair whose first element is the API client.
                    GitHubApi api = (GitHubApi)ApiClientFactory.createApi(true, this.owner.settings, session, (GithubRepository)repoId, ui).first;
                    api.createPullRequest(targetRepo, target.getBranch().getName(), mergeRef.getName(), (String)titleAndDescription.first, (String)titleAndDescription.second, draft);
                }
        );
    }
}
