/*
 * Adapts a ClientEnvironmentCreator to both the globals-source and environment-provider
 * interfaces. The shared flag and UI context are fixed at construction and passed unchanged to
 * every creation call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class SharedClientEnvironmentFactory
	implements ClientEnvironmentGlobalsSource, ClientEnvironmentProvider
{
	// Instance data

	private final ClientEnvironmentCreator factory;
	private final boolean shared;
	private final UiContext options;


	/**
	 * Constructor
	 */
	public SharedClientEnvironmentFactory( @NotNull ClientEnvironmentCreator factory,
	                                       boolean shared,
	                                       @NotNull UiContext options )
	{
		this.factory = factory;
		this.shared = shared;
		this.options = options;
	}


	// Implemented interface methods

	@Override
	public ClientGlobals createClientEnvironmentGlobals()
	{
		return factory.createGlobals( shared, options );
	}


	@Override
	@NotNull
	public RepoContext4 createClientEnvironment( @NotNull RepoKey repo )
	{
		// The single-argument overload always asks the factory for priority 0.
		RepoContext4 result = factory.createEnvironment( repo, 0, shared, options );
		return result;
	}


	@NotNull
	@Override
	public RepoContext4 createClientEnvironment( @NotNull RepoKey repo, int priority )
	{
		// The caller's priority is passed through as given, together with the same shared flag and
		// options as the other calls.
		RepoContext4 result = factory.createEnvironment( repo, priority, shared, options );
		return result;
	}
}
