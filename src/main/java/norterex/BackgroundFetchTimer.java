/*
 * Periodic task that, on each tick, submits the scheduler's runPoll to the given task runner
 * instead of running it inside tick.
 */
package norterex;

class BackgroundFetchTimer extends PeriodicTask
{
	final TaskRunner executor;
	final BackgroundFetchScheduler scheduler;

	BackgroundFetchTimer (final BackgroundFetchScheduler scheduler, final long delayMillis, final boolean immediate, final TaskRunner executor)
	{
		super (delayMillis, immediate);
		this.scheduler = scheduler;
		this.executor = executor;
	}

	@Override
	protected void tick ()
	{
		this.executor.execute ( () ->
		{
			this.scheduler.runPoll ();
		} );
	}
}
