/*
 * Receives a list of pull requests through a single callback method.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface PullRequestCallback {
	void accept(@NotNull List pullRequests);
}
