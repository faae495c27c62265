/*
 * Groups four queries about repositories: the store format, which keys can be selected, which refs
 * are visible, and the command target.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RepositoryHooks
{
	RepositoryFormat getRepositoryStore ();

	boolean isSelectable (RepoKey key);

	boolean isVisible (@NotNull RepoRefs spec);

	Settings2 getCommandTarget ();
}
