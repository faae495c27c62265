/*
 * Offers the action only for selection contexts when at least one GitLab account is configured.
 * The action runs a repository job that finds the session's GitLab project, reads its open merge
 * requests and picks the one whose source branch is the current branch. It then returns a UI step
 * that starts the merge operation with a local record of that request at the head commit.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Merge Merge Request: the open GitLab merge request of the current branch, merged locally, on the server or marked merged (MergeRequestMergeOperation). */
public final class MergeRequestMergeFactory implements ActionFactory {
    @NotNull
    private final RepoEnvironment environment;
    @NotNull
    private final ConnectionSettings settings;

    public MergeRequestMergeFactory(@NotNull RepoEnvironment environment, @NotNull ConnectionSettings settings) {
        this.environment = environment;
        this.settings = settings;
    }

    @NotNull
    @Override
    public String getText() {
        return "Merge Merge Request...";
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        // Null means no action for this context; it needs a selection and at least one configured
        // GitLab account.
        if (!(context instanceof SelectionModel) || settings.getGitLabAccounts().isEmpty()) {
            return null;
        }
        RepoKey repo = context.getRepoRef();
        return () -> environment.getGitContext().run(new SingleRepoOperation(repo) {
            @Override
            @Nullable
            protected EdtTask executeOnRepository(@NotNull RefKeyPath path, @NotNull RepoContext4 git, @NotNull GitCommand2 command,
                                                  @NotNull CommandListener2 listener, @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
                RepoConfig config = git.getRepoConfig();
                GitFlowContext state = GitFlowContext.create(git.getPath(), config);
                ApiSession session = new ApiSession(git.getRepoKey(), RepoRefs.load(config));
                MergeRequestBatch batch = MergeRequestQueries.loadProjects(session, settings, false, null);
                BranchName branch = state.getHeadBranch();
                // A missing project, a detached HEAD, or a branch with no commit yet all end in
                // the same error; the head commit is needed for the local record below.
                if (batch == null || branch == null || state.getHeadCommit() == null) {
                    throw new GitException2("No merge request found.", "Check out the source branch of the merge request; its project needs a GitLab account.");
                }
                // Only the first project found on the account's server is searched, even when
                // several remotes point to that server.
                Repository project = (Repository) MergeRequestBatch.getRepositories(batch).get(0);
                try {
                    for (Object item : MergeRequestQueries.loadMergeRequests(ClientFactory.createClient(true, settings, session, project, environment.getUiContext()), null).getItems()) {
                        MergeRequest request = (MergeRequest) item;
                        // Matching is by branch name only, so the first open request from any
                        // source project with that branch name is taken.
                        if (request.getData().getSource().getName().equals(branch.getName())) {
                            LocalPullRequest local = new LocalPullRequest(project, request.getData().getIid(), request.getData().getTitle(), state.getHeadCommit());
                            return ui -> new MergeRequestMergeOperation(request, local, session, environment, new RepoInfo(repo), settings).start();
                        }
                    }
                }
                catch (IOException e) {
                    throw new GitException2("Could not read the merge requests: " + e.getMessage());
                }
                // Reached when no open request's source branch matches, including when the project
                // has no open requests.
                throw new GitException2("No open merge request for branch '" + branch.getName() + "'.");
            }
        }, new ActionLabel(getText()));
    }
}
