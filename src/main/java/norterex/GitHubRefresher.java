/*
 * Refreshes GitHub pull requests and comments into a shared RefreshState as a task run by an
 * executor. execute takes a snapshot of the configuration, the known repositories and the old pull
 * requests under a lock on the state. It creates an API for each configured repository, then reads
 * remote info, incoming and outgoing pull requests and commit comments for each selected one, and
 * pushes the results into the state after each repository. Afterwards it fetches issue and review
 * comments for pull requests that exist locally, ties them to local commit ids, and publishes the
 * merged comment set before calling finish().
 */
package norterex;

import com.miratra.core.prop.IntProp;
import com.miratra.core.prop.QPropDescI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;

import javax.net.ssl.SSLException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitHubRefresher extends AbstractRefreshTask {

	private static final Logger LOG = LoggerFactory.getLogger("norterex.github.log.refresh");

	/**
	 * GitHub properties
	 */

	private static final IntProp pullRequestPageLimit = new @QPropDescI(key="github.pullRequestPageLimit", min=1, def=3, needsRestart=false,
		desc="The number of pull requests to fetch from GitHub is limited by /pages/ " +
				"(one page contains a couple of pull requests).") PullRequestPageLimitProp();
	/**
	 * A value below 1 skips the whole pull-request comment phase that runs after the repository
	 * loop in execute.
	 */
	private static final IntProp pullRequestCommentPageLimit = new @QPropDescI(key="github.pullRequestCommentPageLimit", def=100, needsRestart=false,
		desc="The number of GitHub pull request comment /pages/ to retrieve from the server. Set to `0` " +
				"to disable comments retrieval entirely.") PullRequestCommentPageLimitProp();
	/**
	 * Read once per execute run; a value of 0 or less swaps the commit-comment request for an
	 * empty, untruncated result.
	 */
	private static final IntProp commitCommentPageLimit = new @QPropDescI(key="github.commitCommentPageLimit", def=0, needsRestart=false,
		desc="The number of /pure/ commit comments to fetch from GitHub is limited by /pages/ " +
				"(one page contains a couple of commit comments). /Pure/ commit comments are not " +
				"related to a pull request and thus are usually not interesting. To disable " +
				"fetching pure commit comments entirely, set to `0`.") CommitCommentPageLimitProp();

	/**
	 * Repositories for which it is known that they do not exist.
	 */
	private static final Set missingRepositories = new HashSet();


	/**
	 * Shared with other code; execute locks on it while copying its configuration, repositories
	 * and pull requests.
	 */
	private final RefreshState refreshState;
	private final Set repositoryFilter;
	private final ClientEnvironmentProvider monitor;
	private final ConnectionSettings options;
	private final UiContext context;
	/**
	 * Holds the constructor's justChecking flag and is passed to every createApi call.
	 */
	private final boolean strictMode;

	/**
	 * Starts equal to justChecking and is cleared after the first SSL error dialog, so one
	 * instance shows that dialog at most once.
	 */
	private boolean showSslWarning;

	/**
	 * True for any limit of 1 or more; the default of 0 gives false.
	 */
	public static boolean isCommitCommentsEnabled() {
		return commitCommentPageLimit.getValue() >= 1;
	}

	/**
	 * Returns the factory's configuration unchanged; on null it logs, shows a dialog only if
	 * displayError is set, and returns null, so callers must check the result.
	 */
	@Nullable
	public static GitHubConfiguration findConfiguration(
		@NotNull ApiSession session,
		@NotNull ConnectionSettings options,
		boolean displayError,
		@NotNull UiContext context)
	{
		GitHubConfiguration configuration = ApiClientFactory.getConfiguration(session, options);
		if (configuration == null) {
			LOG.debug("Configuration is null.");

			if (displayError) {
				MessageBox.error(
					"sgGitHubRefreshNotConfigured",
					"GitHub",
					"GitHub is not configured.",
					"You can configure your GitHub account in the Preferences.",
					false,
					context);
			}

			return null;
		}

		return configuration;
	}

	/**
	 * Lists pull requests up to the page limit; each batch goes to the callback, wrapped against
	 * the base repository as it arrives, and the returned result wraps all items again and keeps
	 * the truncation flag.
	 */
	@NotNull
	public static PagedResult fetchPullRequests(GitHubApi api, @Nullable PullRequestCallback callback)
		throws IOException
	{
		GithubRepository baseRepository = api.getRepository();
		final PagedResult partialResult = api.listPullRequests(pullRequestPageLimit.getValue(), pullRequests -> {
			if (callback != null) {
				callback.accept(wrapPullRequests(baseRepository, pullRequests));
			}
		});

		return new PagedResult(wrapPullRequests(baseRepository, partialResult.getItems()), partialResult.isTruncated());
	}

	/**
	 * Refreshes the pull requests and comments of the configured GitHub repositories.
	 *
	 * @param repositoryFilter Optional filter of repositories. If {@code null}, all
	 *                         repositories are processed. If not {@code null}, only
	 *                         specified repositories are processed.
	 */
	public GitHubRefresher(
		@NotNull RefreshState refreshState,
		boolean justChecking,
		@Nullable Set repositoryFilter,
		@NotNull ClientEnvironmentProvider monitor,
		@NotNull TaskExecutor executor,
		@NotNull ConnectionSettings options,
		@NotNull UiContext context)
	{
		super(refreshState, executor);

		this.refreshState = refreshState;
		// One flag drives both strict API creation and whether the SSL warning dialog may be
		// shown.
		this.strictMode = justChecking;
		this.showSslWarning = justChecking;
		this.repositoryFilter = repositoryFilter;
		this.monitor = monitor;
		this.options = options;
		this.context = context;
	}

	/**
	 * Refreshes GitHub data.
	 *
	 * @param monitor Monitor used to report refresh progress.
	 * @param cancellationChecker The checker that is used to poll for cancellation of this task.
	 */
	@Override
	public void execute(@NotNull ProgressMonitor2 monitor, @NotNull CancelFlag cancellationChecker) throws CancellationChecker {

		ApiSession session = refreshState.getSession();

		/*
		 * Copy variables.
		 */
		
		GitHubConfiguration configuration;
		Set repositories;
		Set oldPullRequests;

		// The three values are read in one locked block so they form a consistent snapshot; all
		// later work uses these local copies.
		synchronized (refreshState) {
			configuration = (GitHubConfiguration)refreshState.getConfiguration();
			repositories = refreshState.getRepositories();
			oldPullRequests = refreshState.getPullRequests();
		}

		// Clears the previous run's message before handleError appends new ones.
		refreshState.setMessage((String)null);

		/*
		 * Prepare APIs.
		 */

		List relevantRepositories = new ArrayList();
		// Maps each repository to the second value of its createApi pair; the map is handed to
		// setComments with every comment update.
		Map secondFactorPerRepository = new HashMap();

		// Collects non-SSL error messages across all repositories, so the state message grows by
		// one line per failure.
		StringBuilder messageBuilder = new StringBuilder();
		for (Iterator i = GitHubConfiguration.getRepositories(configuration).iterator(); i.hasNext();) {
			GithubRepository repository = (GithubRepository)i.next();

			LOG.debug("Creating RepositoryAPI for " + repository);

			try {
				// This call only checks access and records the second value; the refresh loop
				// below creates the API again for each repository.
				ConfirmActionPair pair = ApiClientFactory.createApi(strictMode, options, session, repository, context);

				relevantRepositories.add(repository);
				secondFactorPerRepository.put(repository, (String)pair.second);
			} catch (AuthException e) {
				// Cancelled - skip GitHub entirely.

				LOG.debug(" ... cancelled");

				// Cancelling authentication for any one repository stops the whole refresh before
				// any state is updated.
				return;
			} catch (GitException2 e) {
				// On a non-SSL error the repository is left out of relevantRepositories and the
				// loop moves on; an SSL error stops the refresh.
				if (!handleError(e, messageBuilder, refreshState)) {
					LOG.debug(" ... " + e.getMessage());

					return;
				}
			}
		}

		CommitGraph pullRequestGraph = CommitGraph.create();
		CommitGraph oldCommentGraph = CommitGraph.create();
		CommitGraph commentGraph = CommitGraph.create();

		// oldCommentGraph later serves as the baseline that collectChanged merges against.
		prepareGraphs(relevantRepositories, repositories, oldPullRequests, pullRequestGraph,
			oldCommentGraph, commentGraph, LOG);

		// Initialize variables.

		int commitCommentPageLimit = GitHubRefresher.commitCommentPageLimit.getValue();
		int pullRequestCommentPageLimit = GitHubRefresher.pullRequestCommentPageLimit.getValue();
		// Comments count as enabled if either limit is at least 1, e.g. a commit limit of 0 and a
		// pull-request limit of 100 gives true.
		boolean commentFetchingEnabled = commitCommentPageLimit >= 1 || pullRequestCommentPageLimit >= 1;
		boolean hasAdditionalComments = false;

		/*
		 * Refresh every repository.
		 */
		for (Iterator i = relevantRepositories.iterator(); i.hasNext();)
		{
			GithubRepository repositoryInfo = (GithubRepository)i.next();
			// The filter only limits which repositories are fetched; unselected ones stay in
			// relevantRepositories, which is passed to collectPullRequests.
			if (!isRepositorySelected(repositoryInfo)) {
				LOG.debug("Skipping refreshing of '" + repositoryInfo + "'.");

				continue;
			} else {
				LOG.info("Refreshing repository '" + repositoryInfo + "'.");
			}

			pullRequestGraph.addRepository(repositoryInfo);

			try {
				// Only the API is used here; the pair's second value was already recorded above.
				GitHubApi api = (GitHubApi)ApiClientFactory.createApi(strictMode, options, session, repositoryInfo, context).first;

				/*** RemoteInfo */

				monitor.setText("Reading repository info from '" + repositoryInfo.getDisplayName() + "'.");
				RemoteInfo remoteInfo = api.getRemoteInfo();

				// Checking between network steps lets a cancellation take effect before the next
				// request is sent.
				CancellationChecker.check(cancellationChecker);

				pullRequestGraph.addRepository(repositoryInfo);

				/*** Incoming pull requests */

				monitor.setText("Reading incoming pull requests from '" + repositoryInfo.getDisplayName() + "'.");
				// A null callback means no incremental delivery during a refresh.
				PagedResult incomingPullRequestsResult = fetchPullRequests(api, null);
				pullRequestGraph.addAll(repositoryInfo, incomingPullRequestsResult.getItems());

				CancellationChecker.check(cancellationChecker);

				/*** Outgoing pull requests */

				monitor.setText("Reading outgoing pull requests from '" + repositoryInfo.getDisplayName() + "'.");
				final PagedResult outgoingPullRequestsResult =
					fetchOutgoingPullRequests(remoteInfo, api);
				pullRequestGraph.addAll(repositoryInfo, outgoingPullRequestsResult.getItems());

				CancellationChecker.check(cancellationChecker);

				// Rebuilds an entry with the given direction and the same repository and pull
				// request; collectPullRequests uses it. The state is then updated after every
				// repository and is marked truncated if either the incoming or the outgoing
				// listing was cut off.
				BiFunction transformer = (BiFunction<PullRequestEntry, PullRequestDirection, PullRequestEntry>) (pullRequestEntry, direction) ->
					PullRequestEntry.create(
						(GithubRepository)pullRequestEntry.getRepository(),
						direction,
						(PullRequest)pullRequestEntry.getPullRequest());

				/*
				 * Calculate pull requests.
				 */
				refreshState.setPullRequests(collectPullRequests(pullRequestGraph, relevantRepositories, transformer),
					incomingPullRequestsResult.isTruncated() || outgoingPullRequestsResult.isTruncated(), this.monitor);

				CancellationChecker.check(cancellationChecker);

				/*** Comments */

				monitor.setText("Reading comments from '" + repositoryInfo.getDisplayName() + "'.");
				// A non-positive limit avoids the request entirely.
				PagedResult commitCommentResult = commitCommentPageLimit <= 0 ?
					new PagedResult(Collections.<Comment>emptyList(), false) :
					api.listCommitComments(commitCommentPageLimit);

				commentGraph.addRepository(repositoryInfo);
				commentGraph.addAll(repositoryInfo, commitCommentResult.getItems());

				CancellationChecker.check(cancellationChecker);

				// This is assigned rather than or-ed, so after the loop it holds the flag of the
				// last repository that got this far; the later comment phase can only set it to
				// true.
				hasAdditionalComments = commitCommentResult.isTruncated();

				/*
				 * Calculate comments.
				 */
				refreshState.setComments(
					collectChanged(commentGraph, oldCommentGraph),
					secondFactorPerRepository,
					commentFetchingEnabled,
					hasAdditionalComments,
					this.monitor);

				CancellationChecker.check(cancellationChecker);
			} catch (AuthException ignored) {
				// Authentication and connection failures end the whole run after logging.
				LOG.error(ignored.getMessage(), ignored);

				return;
			} catch (ConnectionException connectionException) {
				LOG.error(connectionException.getMessage(), connectionException);

				return;
			} catch (IOException | GitException2 e) {
				// The repository is still registered in both graphs, and the loop continues unless
				// handleError reports an SSL failure.
				pullRequestGraph.addRepository(repositoryInfo);
				commentGraph.addRepository(repositoryInfo);

				if (!handleError(e, messageBuilder, refreshState)) {
					return;
				}
			}
		}

		// Used as the progress argument of the setComments calls below, in place of the monitor
		// used inside the loop.
		SharedClientEnvironmentFactory clientEnvironment = new SharedClientEnvironmentFactory(options.getClientEnvironmentFactory(), false, context);

		try {
			Map localPullRequests = this.refreshState.getLocalPullRequests();

			if (pullRequestCommentPageLimit >= 1) {
				Map relevantPullRequests = new HashMap();

				// Get all local pull requests for which comments should be fetched.

				CommitGraph commentsGraph = CommitGraph.createEmpty();
				for (CommitId commitId : (Set<CommitId>)localPullRequests.keySet()) {
					LocalPullRequest localPullRequest = (LocalPullRequest)localPullRequests.get(commitId);
					// Each local pull request is matched to a server entry by its key; one that
					// has no match is logged and skipped.
					PullRequestEntry pullRequestEntry = (PullRequestEntry)GitHubRepositoryMatcher.findPullRequest(this.refreshState, localPullRequest.getKey());

					if (pullRequestEntry == null) {
						LOG.warn("Pull request '" + localPullRequest.getTitle() + "' present locally, but not on the GitHub server.");
					} else {
						GithubRepository repository = (GithubRepository)pullRequestEntry.getRepository();

						if (isRepositorySelected(repository)) {
							PullRequest pullRequest = (PullRequest)pullRequestEntry.getPullRequest();

							// Record in graph.

							commentsGraph.add(repository, pullRequest);
							// Records which local commit each server pull request belongs to, so
							// its comments can be tied to that commit.
							relevantPullRequests.put(pullRequest, localPullRequest.getCommitId());
						}
					}
				}

				// Fetch comments.

				try {
					for (GithubRepository repository : (Set<GithubRepository>)commentsGraph.getRepositories()) {
						// The API is created again for each repository, and its second value
						// replaces the one recorded earlier.
						ConfirmActionPair pair = ApiClientFactory.createApi(strictMode, options, session, repository, context);
						GitHubApi api = (GitHubApi)pair.first;

						secondFactorPerRepository.put(repository, (String)pair.second);

						for (PullRequest pullRequest : (Set<PullRequest>)commentsGraph.getEntries(repository)) {
							monitor.setText("Reading pull request comments for #" + pullRequest.getNumber() + " from '" + repository.getDisplayName() + "'.");

							try {
								// Every pull request in commentsGraph was put in this map in the
								// same step, so the lookup is expected to be non-null.
								CommitId commitId = (CommitId)Check.notNull((CommitId)relevantPullRequests.get(pullRequest));

								// Issue and review comments are both rebuilt with the local commit
								// id, so they attach to the local commit.
								for (IssueComment comment : (List<IssueComment>)api.listIssueComments(pullRequest, pullRequestCommentPageLimit)) {
									commentGraph.add(repository, rebindComment(commitId, comment));
								}
								for (GitHubReviewComment comment : (List<GitHubReviewComment>)api.listReviewComments(Collections.singleton(pullRequest), pullRequestCommentPageLimit)) {
									commentGraph.add(repository, rebindReviewComment(commitId, comment));
								}
							} catch (PartialResultException e) {
								// Marks that more comments exist and moves on to the next pull
								// request; comments already added stay in commentGraph.
								hasAdditionalComments = true;
							}
						}
					}
				} catch (ConnectionException e) {
					// Returning here still runs finish() through the finally block below.
					LOG.error(e.getMessage(), e);

					return;
				} catch (GitException2 | IOException e) {
					// Because this try wraps the whole repository loop, even a non-SSL error skips
					// the remaining repositories; comments gathered so far are still published
					// below.
					if (!handleError(e, messageBuilder, this.refreshState)) {
						return;
					}
				}

				// Published with fetching marked enabled, since this branch runs only when the
				// pull-request comment limit is at least 1.
				this.refreshState.setComments(
					collectChanged(commentGraph, oldCommentGraph),
					secondFactorPerRepository,
					true,
					hasAdditionalComments,
					clientEnvironment);
			}

			// Runs whether or not the pull-request comment branch ran, using the combined enabled
			// flag.
			this.refreshState.setComments(
				collectChanged(commentGraph, oldCommentGraph),
				secondFactorPerRepository,
				commentFetchingEnabled,
				hasAdditionalComments,
				clientEnvironment);
		} catch (GitException2 e) {
			handleError(e, messageBuilder, this.refreshState);
			return;
		} finally {
			// Runs on every exit from this try, including the early returns.
			finish();
		}
	}

	/**
	 * A null filter selects every repository.
	 */
	private boolean isRepositorySelected(GithubRepository repositoryInfo) {
		return repositoryFilter == null || repositoryFilter.contains(repositoryInfo);
	}

	/**
	 * Logs the error and returns whether the refresh may continue. An SSL error replaces the state
	 * message with its own text, shows the dialog at most once and returns false; any other error
	 * is appended to the shared builder, so failures "a" then "b" give the message "a\nb\n", and
	 * it returns true.
	 */
	private boolean handleError(
		Exception e,
		StringBuilder messageBuilder,
		RefreshState refreshState)
	{
		LOG.error(e.getMessage(), e);

		if (e instanceof SSLException) {
			refreshState.setMessage(e.getMessage());

			if (showSslWarning) {
				// Show warning only once.

				MessageBox.show(
					"sgGitHubRefreshFailed",
					"GitHub",
					"Refresh failed.",
					"Probably your GitHub configuration is invalid.",
					false,
					context);

				showSslWarning = false;
			}

			return false;
		} else {
			messageBuilder.append(e.getMessage());
			messageBuilder.append("\n");

			refreshState.setMessage(messageBuilder.toString());
		}

		return true;
	}

	/**
	 * Each pull request is marked "in", or "inout" when its head repository equals the base
	 * repository, e.g. a branch in the same repository rather than in a fork.
	 */
	private static List wrapPullRequests(GithubRepository repositoryInfo, List pullRequests) {
		List wrappedPullRequests = new ArrayList();

		for (PullRequest pullRequest : (List<PullRequest>)pullRequests) {
			PullRequestDirection pullRequestDirection = PullRequestDirection.in;

			if (((GithubRepository)pullRequest.getHead().getRepository()).equals(repositoryInfo)) {
				pullRequestDirection = PullRequestDirection.inout;
			}

			PullRequestEntry entry = PullRequestEntry.create(repositoryInfo, pullRequestDirection, pullRequest);

			wrappedPullRequests.add(entry);
		}
		return wrappedPullRequests;
	}

	/**
	 * Returns every new comment plus each old comment whose id does not appear among the new
	 * comments of the same kind. Review ids and other ids are compared separately, so an old issue
	 * comment 5 is kept next to a new review comment 5, while an old issue comment 5 is dropped if
	 * a new issue comment 5 exists.
	 */
	@NotNull
	private static Collection collectChanged(@NotNull CommitGraph newCommentGraph, @NotNull CommitGraph oldCommentGraph) {
		Set newReviewCommentIds = new HashSet();
		Set newIssueCommentIds = new HashSet();

		Set neededComments = new HashSet();

		for (Iterator j = newCommentGraph.getRepositories().iterator(); j.hasNext();) {
			GithubRepository repository = (GithubRepository)j.next();

			for (Object object : newCommentGraph.getEntries(repository)) {
				Comment comment = (Comment)object;

				neededComments.add(comment);

				if (comment instanceof GitHubReviewComment)
				{
					newReviewCommentIds.add(comment.getId());
				}
				else
				{
					newIssueCommentIds.add(comment.getId());
				}
			}
		}

		for (Iterator j = oldCommentGraph.getRepositories().iterator(); j.hasNext();) {
			GithubRepository repository = (GithubRepository)j.next();

			for (Object o : oldCommentGraph.getEntries(repository)) {
				Comment comment = (Comment)o;

				if ((comment instanceof GitHubReviewComment) ?
					newReviewCommentIds.contains(comment.getId()) :
					newIssueCommentIds.contains(comment.getId())) continue;

				neededComments.add(comment);
			}
		}

		return neededComments;
	}

	/**
	 * Returns an empty result when the remote has no parent or when the owner and parent name are
	 * already known to be missing. Otherwise it lists the parent's pull requests and keeps those
	 * whose head repository equals the remote's head repository, marked "out" against the base
	 * API's repository.
	 */
	private static final PagedResult fetchOutgoingPullRequests(
		RemoteInfo remoteInfo,
		GitHubApi api) throws IOException
	{
		GithubRepository repository = remoteInfo.getParent();
		if (repository == null) {
			return new PagedResult(Collections.emptyList(), false);
		}

		ConfirmActionPair key = new ConfirmActionPair(remoteInfo.getOwner(), repository.getName());
		// The set is static and shared by all refresher instances, so every access locks on it.
		synchronized (missingRepositories) {
			if (missingRepositories.contains(key)) {
				return new PagedResult(Collections.emptyList(), false);
			}
		}

		GitHubApi outgoingRepositoryApi = api.forRepository(repository);

		List outgoingPullRequests = new ArrayList();
		PagedResult pullRequestsResult;

		try {
			pullRequestsResult = outgoingRepositoryApi.listPullRequests(pullRequestPageLimit.getValue(), null);
		} catch (ApiErrorException e) {
			// A 404 adds the key to the static set, so later runs in the same process skip the
			// request; any other status is rethrown.
			if (e.getStatusCode() == 404) {
				LOG.warn(e.getMessage());

				synchronized (missingRepositories) {
					missingRepositories.add(key);
				}

				return new PagedResult(Collections.emptyList(), false);
			}

			throw e;
		}

		for (Iterator j = pullRequestsResult.getItems().iterator(); j.hasNext();) {
			PullRequest pullRequest = (PullRequest)j.next();
			if (!Objects.equals(remoteInfo.getHeadRepository(), pullRequest.getHead().getRepository())) continue;

			PullRequestEntry entry = PullRequestEntry.create(api.getRepository(), PullRequestDirection.out, pullRequest);
			outgoingPullRequests.add(entry);
		}

		return new PagedResult(outgoingPullRequests, pullRequestsResult.isTruncated());
	}

	/**
	 * Copies the comment with only its commit id replaced.
	 */
	private static IssueComment rebindComment(@NotNull CommitId commitId, @NotNull IssueComment comment) {
		return new IssueComment(
			(GithubRepository)comment.getRepository(),
			comment.getUser(),
			commitId,
			comment.getBody(),
			comment.getCreatedAt(),
			comment.getUrl());
	}

	/**
	 * Copies the review comment with only its commit id replaced, keeping its path and position.
	 */
	private static GitHubReviewComment rebindReviewComment(@NotNull CommitId commitId, @NotNull GitHubReviewComment comment) {
		return new GitHubReviewComment(
			(GithubRepository)comment.getRepository(),
			comment.getUser(),
			commitId,
			comment.getBody(),
			comment.getCreatedAt(),
			comment.getPath(),
			comment.getUrl(),
			comment.getPosition());
	}

}
