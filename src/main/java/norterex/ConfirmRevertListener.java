/*
 * Runs a deferred take-block action once the user confirms, after clearing the guard's
 * confirmation flag.
 */
package norterex;

class ConfirmRevertListener extends AbstractTask {
	final Runnable callback;
	final TakeBlockGuard guard;

	ConfirmRevertListener (TakeBlockGuard guard, Runnable callback) {
		this.guard = guard;
		this.callback = callback;
	}

	@Override
	protected void execute() {
		// Cleared before running, so later takes on the same selection skip the dialog.
		this.guard.confirmationRequired = false;
		this.callback.run();
	}
}
