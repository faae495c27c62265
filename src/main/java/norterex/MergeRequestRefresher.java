/*
 * Refreshes the merge request list of a GitLab project. It loads the project's repositories, skips
 * those outside the allowed set, and for each remaining one reads its merge requests and publishes
 * the accumulated list to the listener on the UI thread. Connection and authentication failures
 * end the refresh silently; an SSL failure also stops it, while other I/O or git errors clear the
 * list and let the next repository proceed. At most one error dialog is shown per refresher,
 * tracked by notifyPending.
 */
package norterex;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class MergeRequestRefresher implements RefreshTask {
  private static final Logger log = LoggerFactory.getLogger("norterex.gitlab.project.refresh");

  final ApiSession project;
  private final Set allowedRepositories;
  private final ConnectionSettings context;
  private final UiContext monitor;
  final Options listener;
  private final boolean showErrors;
  /**
   * Starts equal to showErrors and is cleared after the first error dialog, so later failures stay
   * silent.
   */
  private boolean notifyPending;

  public MergeRequestRefresher(@NotNull ApiSession project, @NotNull Options listener, boolean showErrors, @Nullable Set allowedRepositories, @NotNull ConnectionSettings context, @NotNull UiContext monitor) {
    this.project = project;
    this.showErrors = showErrors;
    this.notifyPending = showErrors;
    this.allowedRepositories = allowedRepositories;
    this.context = context;
    this.monitor = monitor;
    this.listener = listener;
  }

  @Override
  public void refresh(@NotNull ProgressMonitor2 progressMonitor, @NotNull CancelFlag cancelFlag) throws CancellationChecker {
    // Accumulates across repositories, so each publish contains every merge request found so far.
    final Set mergeRequests = new HashSet();

    final MergeRequestBatch batch = MergeRequestQueries.loadProjects(this.project, this.context, this.notifyPending, this.monitor);
    // With no batch, the listener's list is cleared and nothing is read.
    if (batch == null) {
      ImageLoader.runInUi(() -> this.listener.setPullRequests(this.project, null, false, null), this.listener);
      return;
    }

    for (final Repository repo : (List<Repository>)MergeRequestBatch.getRepositories(batch)) {
      if (!this.isIncluded(repo)) {
        log.debug("Skipping refreshing of '" + repo + "'.");
      } else {
        log.info("Refreshing repository '" + repo + "'.");

        try {
          final MergeClient mergeRequestClient = (MergeClient)ClientFactory.createClient(this.showErrors, this.context, this.project, repo, this.monitor);
          // Cancellation is checked after creating the client and before the slow read.
          CancellationChecker.check(cancelFlag);
          progressMonitor.setText("Reading incoming merge requests from '" + repo.getDisplayName() + "'.");

          final PagedResult page = MergeRequestQueries.loadMergeRequests(mergeRequestClient, new MergeRequestRefreshCallback(this));
          mergeRequests.addAll(page.getItems());
          // The third argument tells the listener whether the paged read finished.
          ImageLoader.runInUi(() -> this.listener.setPullRequests(this.project, mergeRequests, page.isComplete(), null), this.listener);
        } catch (ConnectionException | AuthException e) {
          return;
        } catch (IOException | GitException2 e) {
          if (!this.handleError(e)) {
            return;
          }
        }
      }
    }

  }

  private boolean isIncluded(Repository repository) {
    // A null allowed set means every repository is included.
    return this.allowedRepositories == null || this.allowedRepositories.contains(repository);
  }

  // Returns whether the refresh may continue with the next repository.
  private boolean handleError(Exception e) {
    log.error(e.getMessage(), e);

    // An SSL error ends the refresh and shows a configuration hint at most once.
    if (e instanceof SSLException) {
      if (this.notifyPending) {
        MessageBox.show("sgGitLabProjectRefreshFailedSsl", "GitLab", "Refresh failed.", "Probably your GitLab configuration is invalid.", false, this.monitor);
        this.notifyPending = false;
      }

      return false;
    } else {
      // Other errors clear the listener's list on the UI thread and let the refresh continue.
      ImageLoader.runInUi(() -> {
        if (this.notifyPending) {
          MessageBox.show("sgGitLabProjectRefreshFailedOther", "GitLab", "Refresh failed.", e.getMessage(), false, this.monitor);
          this.notifyPending = false;
        }

        this.listener.setPullRequests(this.project, null, false, null);
      }, this.listener);
      return true;
    }
  }
}
