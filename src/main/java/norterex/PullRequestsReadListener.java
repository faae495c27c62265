package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Notified about pull requests that have been read.
 */
public interface PullRequestsReadListener {
  void notifyPullRequestsRead(@NotNull List pullRequests);
}
