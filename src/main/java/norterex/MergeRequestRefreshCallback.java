/*
 * Receives merge requests from a paged load and later hands them to the owner's listener on the UI
 * thread, flagged as not complete.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class MergeRequestRefreshCallback implements PullRequestCallback {

  final MergeRequestRefresher owner;

  MergeRequestRefreshCallback(MergeRequestRefresher owner) {
    this.owner = owner;
  }

  @Override
  public void accept(@NotNull List mergeRequests) {
    ImageLoader.runInUiLater(() -> {
      owner.listener.setPullRequests(owner.project, mergeRequests, false, null);
    }, owner.listener);
  }
}
