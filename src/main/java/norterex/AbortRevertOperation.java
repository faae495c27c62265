/*
 * Aborts an in-progress revert by calling the repository's revert support, while the constructor
 * only hands its arguments to the reset-action base class.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The operation to abort an revert.
 */
class AbortRevertOperation extends AbstractResetAction
{
	// Constructors

	AbortRevertOperation( RepoKey key, String opName, RepoContext2 repo,
	                      ConfirmationHandler forces )
	{
		super( key, opName, repo, forces );
	}


	@Override
	protected void execute( @NotNull RepoContext4 repo, @NotNull GitCommand2 gc,
	                        @NotNull CommandResult result )
		throws GitException2
	{
		// Only the command's progress monitor is passed on; the result object is left untouched.
		repo.getRevertSupport().abortRevert( gc.getMonitor() );
	}
}
