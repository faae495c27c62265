package norterex;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The registry maps repositories to the client environments
 * used to operate on these repositories. The registry can be
 * used by multiple components to operate on the same environment
 */
public final class ClientEnvironmentRegistry
{
	/**
	 * Creates the registry from an initial environment
	 */
	public static ClientEnvironmentRegistry forEnvironment( RepoContext4 env )
	{
		ClientEnvironmentFactory factory = env.getFactory();
		return new ClientEnvironmentRegistry( factory, env.getGlobals(), env );
	}


	/**
	 * Creates the registry from the factory
	 */
	public static ClientEnvironmentRegistry forFactory( ClientEnvironmentFactory factory,
	                                                    ClientGlobals globals )
	{
		return new ClientEnvironmentRegistry( factory, globals );
	}


	private final ClientEnvironmentFactory factory;
	private final ClientGlobals globals;

	// Environments passed in on creation; they are not closed on release.
	private final List environments;

	private final Map/*<Path,RepoContext4>*/ environmentsByPath;

	private final Thread ownerThread;


	private ClientEnvironmentRegistry( ClientEnvironmentFactory factory,
	                                   ClientGlobals globals,
	                                   RepoContext4... environments )
	{
		this.factory = factory;
		this.globals = globals;
		this.environments = Arrays.asList( environments );

		this.environmentsByPath = new HashMap();
		for ( RepoContext4 env : environments )
		{
			this.environmentsByPath.put( env.getPath(), env );
		}
		this.ownerThread = Thread.currentThread();
	}


	/**
	 * The globals being used.
	 */
	public ClientGlobals getGlobals()
	{
		return globals;
	}


	/**
	 * Maps the repository to a current active client environment.
	 * <p>
	 * Environments created here should be given back with
	 * releaseEnvironment so that they get closed.
	 */
	public synchronized RepoContext4 getEnvironment( RepoKey repo )
	{
		return getEnvironment( repo, 0 );
	}


	/**
	 * Maps the repository to a current active client environment.
	 * <p>
	 * See #getEnvironment( RepoKey ).
	 *
	 * @param priority is passed to the factory if it supports priorities.
	 */
	public synchronized RepoContext4 getEnvironment( RepoKey repo, int priority )
	{
		Check.assertTrue( ownerThread == Thread.currentThread() );

		Path path = repo.getPath();

		RepoContext4 result = (RepoContext4)environmentsByPath.get( path );

		// Create a new environment if there is none or the cached one was closed.
		if ( result == null || result.isClosed() )
		{
			if ( factory instanceof ClientEnvironmentProvider )
			{
				result = ( (ClientEnvironmentProvider)factory )
					.createClientEnvironment( repo, priority );
			}
			else
			{
				result = factory.createClientEnvironment( repo );
			}

			environmentsByPath.put( path, result );
		}

		return result;
	}


	/**
	 * Closes a client environment unless it was passed in on creation.
	 */
	public synchronized void releaseEnvironment( RepoContext4 client )
	{
		// Passed in on creation - not closed here
		if ( environments.contains( client ) )
		{
			return;
		}

		// Created by the registry
		// Close to release resources ASAP.
		client.close();
	}

}
