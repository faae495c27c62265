/*
 * Factory contract that builds the global client state and per-repository environments, each from
 * a shared flag and a UI context.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ClientEnvironmentCreator
{
	@NotNull
	ClientGlobals createGlobals( boolean shared, @NotNull UiContext options );

	@NotNull
	RepoContext4 createEnvironment( @NotNull RepoKey repo, int priority,
	                                boolean shared, @NotNull UiContext options );
}
