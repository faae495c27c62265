/*
 * Receives a finished log load: a node and selection, a not-ready repository state, or an error.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LogModelListener {
	void setModel(@NotNull RepoModel source, @NotNull RepoEvent source2, @Nullable RepoNode repoNode, @Nullable Selection selection, @Nullable GitFlowContext repositoryState, @Nullable GitException2 error);
}
