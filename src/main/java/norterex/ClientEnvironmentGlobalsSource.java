/*
 * Supplies the global client state from a single no-argument call.
 */
package norterex;

public interface ClientEnvironmentGlobalsSource
{
	public ClientGlobals createClientEnvironmentGlobals();
}
