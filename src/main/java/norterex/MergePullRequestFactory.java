/*
 * Builds the Merge Pull Request action. create returns null unless the context is a SelectionModel
 * and at least one GitHub account is configured; otherwise it returns a Runnable that runs a
 * single-repository Git operation. That operation reads the head branch, resolves the GitHub
 * repository and API from the repository's remotes and the connection settings, and finds the
 * branch's open outgoing pull request with ReviewPullRequestAction.findOpen. It then returns a
 * task that starts MergePullRequestWizard on that pull request.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Merge Pull Request: the open GitHub pull request of the current branch, merged locally, on the server or closed (MergePullRequestWizard). */
public final class MergePullRequestFactory implements ActionFactory {
    @NotNull
    private final RepoEnvironment environment;
    @NotNull
    private final ConnectionSettings settings;

    public MergePullRequestFactory(@NotNull RepoEnvironment environment, @NotNull ConnectionSettings settings) {
        this.environment = environment;
        this.settings = settings;
    }

    @NotNull
    @Override
    public String getText() {
        return "Merge Pull Request...";
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        if (!(context instanceof SelectionModel) || settings.getGitHubAccounts().isEmpty()) {
            return null;
        }
        // The repository key is read while the action is built, so the Runnable works on the
        // repository the context named at that moment.
        RepoKey repo = context.getRepoRef();
        return () -> environment.getGitContext().run(new SingleRepoOperation(repo) {
            @Override
            @Nullable
            protected EdtTask executeOnRepository(@NotNull RefKeyPath path, @NotNull RepoContext4 git, @NotNull GitCommand2 command,
                                                  @NotNull CommandListener2 listener, @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
                RepoConfig config = git.getRepoConfig();
                BranchName branch = GitFlowContext.create(git.getPath(), config).getHeadBranch();
                ApiSession session = new ApiSession(git.getRepoKey(), RepoRefs.load(config));
                PullRequestHandler handler = ApiClientFactory.createHandler(session, settings);
                // A detached HEAD, no handler for the repository's remotes, or a handler with no
                // repositories all end in the same GitException2, so the wizard never opens.
                if (branch == null || handler == null || handler.getRepositories().isEmpty()) {
                    throw new GitException2("No pull request found.", "Check out the head branch of the pull request; its repository needs a GitHub account.");
                }
                // The first repository of the handler is taken as the head repository, and
                // findOpen matches the pull request's head against it.
                GithubRepository github = (GithubRepository) handler.getRepositories().get(0);
                GitHubApi api = (GitHubApi) ApiClientFactory.createApi(true, settings, session, github, environment.getUiContext()).first;
                PullRequestEntry entry = PullRequestEntry.create(github, PullRequestDirection.out, ReviewPullRequestAction.findOpen(api, github, branch));
                // The wizard starts only when the returned task runs, which happens after every
                // lookup above has succeeded.
                return ui -> new MergePullRequestWizard(entry, session, environment, new RepoInfo(repo), settings).start();
            }
        }, new ActionLabel(getText()));
    }
}
