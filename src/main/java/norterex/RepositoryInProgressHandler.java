/*
 * Callback RefreshTask2 consults per repository path before refreshing; ALWAYS_TRUE returns true
 * for any path.
 */
package norterex;

import java.nio.file.Path;

public interface RepositoryInProgressHandler
{
	boolean handleRepositoryInProgress (Path path);

	RepositoryInProgressHandler ALWAYS_TRUE = (Path path) -> true;
}
