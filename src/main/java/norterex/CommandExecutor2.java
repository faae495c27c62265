/*
 * Callback that receives a RepoLocator; NOOP ignores it and throws nothing.
 */
package norterex;

public interface CommandExecutor2 {	

  void executeCommand( RepoLocator location ) throws AuthException;

  CommandExecutor2 NOOP = ( repo ) -> {};

}
