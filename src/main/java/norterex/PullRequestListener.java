/*
 * Forwards each partial pull-request list from fetching to the refresher's callback
 * asynchronously, always marked incomplete, for the refresher's project.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class PullRequestListener implements PullRequestCallback {

  final GithubProjectRefresher owner;
  
  PullRequestListener(GithubProjectRefresher owner) {
    this.owner = owner;
  }

  @Override
  public void accept(@NotNull List list) {
    ImageLoader.asyncExec(() -> owner.callback.setPullRequests(owner.project, list, false, null), owner.callback);
  }
  
}
