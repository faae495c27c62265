/*
 * Offers a menu action, labeled from the provider's terms, that creates a pull request for the
 * checked-out branch. perform() runs a background operation on one repository. It checks the head
 * branch, builds an ApiSession from the repository's refs, asks the subclass for a handler and
 * then for the target entries, and prepares a RepositoryTaskRunner. The returned task then calls
 * runPullRequestMerge with that branch, the first hosted repository and the first entry's info.
 * The three abstract methods are therefore called in a fixed order: handler, entries, then the
 * merge step.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates a pull request for the current branch of a repository: loads, in the background, the hosted repositories
 * the request may target, then lets the subclass ask for the target and create the request.
 */
abstract class AbstractPullRequestAction extends ActionBase {
    @NotNull
    protected final RepositoryFormat terms;
    @NotNull
    protected final RepoInfo repoInfo;
    @NotNull
    protected final ConnectionSettings remoteRepo;
    @NotNull
    protected final RepoEnvironment context;

    protected AbstractPullRequestAction(@NotNull RepositoryFormat terms, @NotNull RepoInfo repoInfo, @NotNull ConnectionSettings remoteRepo,
                                        @NotNull RepoEnvironment context) {
        // The label is built from the terms; for example, a request title of "Pull Request" gives
        // "Create Pull Request...".
        super("Create " + terms.getRequestTitle() + "...");
        this.terms = terms;
        this.repoInfo = repoInfo;
        this.remoteRepo = remoteRepo;
        this.context = context;
    }

    /** The hosted repositories of the session's remotes that an account is configured for; null for none. */
    @Nullable
    protected abstract PullRequestHandler createPullRequestHandler(@NotNull ApiSession session, @NotNull ConnectionSettings remoteRepo);

    /** The repositories the request may target, as (repository, branch names, repository info) triples. */
    protected abstract Set loadPullRequestEntries(@NotNull ConnectionSettings remoteRepo, @NotNull ApiSession session,
                                                  @NotNull HostedRepository repository, @NotNull UiContext ui) throws GitException2;

    /** Asks for the request's details and creates it for {@code mergeRef} with {@code runner}. */
    protected abstract void runPullRequestMerge(@NotNull Set entries, @NotNull BranchName mergeRef, @NotNull HostedRepository repository,
                                                @NotNull HostedRepositoryInfo info, @Nullable String message, @NotNull UiContext ui,
                                                RepositoryTaskRunner runner);

    @Override
    protected void perform() {
        UiContext ui = context.getUiContext();
        context.getGitContext().run(new SingleRepoOperation(repoInfo.getKey()) {
            @Override
            @Nullable
            protected EdtTask executeOnRepository(@NotNull RefKeyPath path, @NotNull RepoContext4 environment, @NotNull GitCommand2 task,
                                                  @NotNull CommandListener2 listener, @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
                RepoConfig repoConfig = environment.getRepoConfig();
                // The head branch is read from the repository's configuration at its path. A
                // missing or non-local branch ends the operation with an error that carries a hint
                // for the user.
                BranchName branch = GitFlowContext.create(environment.getPath(), repoConfig).getHeadBranch();
                if (branch == null || !branch.isLocal()) {
                    throw new GitException2("No branch is checked out.", "Check out the branch to create the " + terms.getRequestName() + " for.");
                }
                ApiSession session = new ApiSession(environment.getRepoKey(), RepoRefs.load(repoConfig));
                PullRequestHandler handler = createPullRequestHandler(session, remoteRepo);
                // An empty repository list is treated like a missing handler, so the get(0) below
                // always finds an element.
                if (handler == null || handler.getRepositories().isEmpty()) {
                    throw new GitException2("No " + terms.getProviderName() + " account is configured for this repository.",
                                            "You can configure your " + terms.getProviderName() + " account in the Preferences.");
                }
                // Only the first hosted repository is used as the source of the request.
                HostedRepository repository = (HostedRepository)handler.getRepositories().get(0);
                result.setText("Loading the repositories of " + repository.getDisplayName());
                Set entries = loadPullRequestEntries(remoteRepo, session, repository, ui);
                // The target's info is the third element of the first triple the iterator yields,
                // so the loaded set must hold at least one entry.
                HostedRepositoryInfo info = (HostedRepositoryInfo)((TreeEntry)entries.iterator().next()).third;
                RepositoryTaskRunner runner = new RepositoryTaskRunner(session, context.getGitContext(), new ActionLabel("Create " + terms.getRequestTitle()), ui);
                // The dialog step is deferred to the returned task, which receives the UI context
                // edt when it runs; no message is passed.
                return edt -> runPullRequestMerge(entries, branch, repository, info, null, edt, runner);
            }
        }, new ActionLabel("Create " + terms.getRequestTitle()));
    }
}
