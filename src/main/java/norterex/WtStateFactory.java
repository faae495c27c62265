/*
 * Supplies the log source LogModelLoader opens the graph with for each new RepoNode.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface WtStateFactory {
	RepoLogSource createWtState(@NotNull RepoNode repoNode);
}
