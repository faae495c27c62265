/*
 * Task that runs one abort step through its owning action's Git context, under a command labelled
 * "Abort".
 */
package norterex;

class AbortTask extends AbstractTask
{
	final AbortStep task;
	final AbortOperationAction owner;

	AbortTask( AbortOperationAction owner, AbortStep task )
	{
		this.owner = owner;
		this.task = task;
	}


	@Override
	protected void execute()
	{
		owner.environment.getGitContext().run
			( task, new ActionLabel( "Abort" ).toCommand( null ) );
	}
}
