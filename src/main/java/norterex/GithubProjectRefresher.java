/*
 * Refreshes GitHub pull requests and their comments for one project, reporting results to an
 * Options callback. The configuration is looked up first. Then, for each repository that passes
 * the filter, a fresh API client reads pull requests: PullRequestListener pushes partial lists
 * asynchronously, and the set accumulated so far is pushed synchronously after each repository.
 * Connection or authentication failures end the refresh. Other I/O or Git errors go through
 * handleError, which shows at most one dialog and decides whether to continue. Afterwards the
 * collected pull requests, keyed by head commit, seed a GitHubRefresher whose comments are
 * delivered last.
 */
package norterex;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GithubProjectRefresher implements RefreshTask {

  private static final Logger log = LoggerFactory.getLogger("norterex.github.project.refresh");

  private final ConnectionSettings settings;
  private final UiContext serviceContext;
  private final boolean fullRefresh;
  /**
   * Null means every repository is refreshed; otherwise only repositories contained in this set
   * are.
   */
  private final Set repositoryFilter;

  /**
   * Read by PullRequestListener as well, so it can push partial lists to the same callback and
   * project.
   */
  final ApiSession project;
  final Options callback;

  /**
   * Starts equal to fullRefresh and is cleared after the first error dialog, so one refresher
   * shows at most one dialog.
   */
  private boolean showErrors;

  public GithubProjectRefresher(@NotNull ApiSession project, @NotNull Options callback, boolean fullRefresh, @Nullable Set repositoryFilter, @NotNull ConnectionSettings settings, @NotNull UiContext serviceContext) {
    this.project = project;
    this.fullRefresh = fullRefresh;
    this.showErrors = fullRefresh;
    this.repositoryFilter = repositoryFilter;
    this.settings = settings;
    this.serviceContext = serviceContext;
    this.callback = callback;
  }

  @Override
  public void refresh(@NotNull ProgressMonitor2 monitor, @NotNull CancelFlag cancelFlag) throws CancellationChecker {
    GitHubConfiguration configuration = GitHubRefresher.findConfiguration(
      project, settings, showErrors, serviceContext
    );

    // Without a configuration the callback gets a null, incomplete pull-request list, and neither
    // the repository loop nor the comment pass runs.
    if (configuration == null) {
      ImageLoader.syncExec(() -> callback.setPullRequests(project, null, false, null), callback);
      return;
    }

    // Accumulates across repositories, so each delivery after a repository carries every pull
    // request read so far, not just that repository's.
    Set pullRequests = new HashSet<>();

    for (GithubRepository repository : (List<GithubRepository>) GitHubConfiguration.getRepositories(configuration)) {
      if (!isIncluded(repository)) {
        log.debug("Skipping refreshing of '" + repository + "'.");
        continue;
      }

      log.info("Refreshing repository '" + repository + "'.");

      try {
        if (false) {
          throw (ConnectionException) null;
        }

        // Only the first element of the returned pair is used.
        GitHubApi api = (GitHubApi) ApiClientFactory.createApi(fullRefresh, settings, project, repository, serviceContext).first;

        // Cancellation is checked once per repository, after the client is built and before any
        // pull request is read.
        CancellationChecker.check(cancelFlag);

        monitor.setText("Reading incoming pull requests from '" + repository.getName() + "'.");

        // While pages arrive, the listener forwards partial lists asynchronously;
        // page.isComplete() then marks whether the delivered set is whole.
        PagedResult page = GitHubRefresher.fetchPullRequests(api, new PullRequestListener(this));

        pullRequests.addAll(page.getItems());

        ImageLoader.syncExec(() -> callback.setPullRequests(project, pullRequests, page.isComplete(), null), callback);
      } catch (ConnectionException | AuthException e) {
        return;
      } catch (IOException e) {
        // Continues with the next repository unless handleError reports an SSL failure.
        if (!handleError(e)) {
          return;
        }
      } catch (GitException2 e) {
        if (!handleError(e)) {
          return;
        }
      }
    }

    // the comments of the pull requests read, bound to their head commits (GitHubRefresher's comment part)
    java.util.Map localPullRequests = new java.util.HashMap();
    // Keyed by head commit, so two pull requests sharing a head SHA leave only the last one put.
    for (Object entry : pullRequests) {
      PullRequest pullRequest = ((PullRequestEntry) entry).getPullRequest();
      CommitId head = new CommitId(pullRequest.getHead().getSha());
      localPullRequests.put(head, new LocalPullRequest(pullRequest.getTargetBranch().getRepository(), pullRequest.getNumber(), pullRequest.getTitle(), head));
    }
    // The state's own pull-request callback is a no-op; only its comments are read afterwards.
    RefreshState state = new RefreshState(project, configuration, localPullRequests, false, (s, requests, complete, message) -> {
    });
    // Reuses the same filter, monitor and cancel flag; comments are read from the state only after
    // this call returns.
    new GitHubRefresher(state, fullRefresh, repositoryFilter, new SharedClientEnvironmentFactory(settings.getClientEnvironmentFactory(), false, serviceContext),
                        new TaskExecutor(), settings, serviceContext).refresh(monitor, cancelFlag);
    ImageLoader.syncExec(() -> callback.setComments(project, state.getComments()), callback);
  }

  private boolean isIncluded(GithubRepository repository) {
    return repositoryFilter == null || repositoryFilter.contains(repository);
  }

  // Returns whether the refresh should go on with the next repository.
  private boolean handleError(Exception e) {
    log.error(e.getMessage(), e);

    // SSL failures stop the refresh and leave earlier deliveries in place; this dialog is shown
    // directly, not through syncExec.
    if (e instanceof SSLException) {
      if (showErrors) {
        MessageBox.show("sgGithubProjectRefreshFailedSsl", "GitHub", "Refresh failed.", "Probably your GitHub configuration is invalid.", false, serviceContext);
        showErrors = false;
      }
      
      return false;
    }
    
    // For other errors the callback receives null, replacing results delivered for earlier
    // repositories until the next successful repository resends the accumulated set.
    ImageLoader.syncExec(() -> {
      if (showErrors) {
        MessageBox.show("sgGithubProjectRefreshFailedOther", "GitHub", "Refresh failed.", e.getMessage(), false, serviceContext);
        showErrors = false;
      }

      callback.setPullRequests(project, null, false, null);
    }, callback);

    return true;
  }
  
}
