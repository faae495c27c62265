/*
 * Decides whether a take-block action runs. In index mode it runs only when w is true. In
 * working-tree mode, w false runs it directly, and w true runs it either directly or, while
 * confirmation is required, after a dialog whose listener clears the flag. In any other mode it
 * never runs.
 */
package norterex;

public abstract class TakeBlockGuard implements TakeBlockListener {
	private final UiContext dialogs;
	/**
	 * Set by requireConfirmation on each new file selection; once the user confirms, further takes
	 * on that file run without asking.
	 */
	boolean confirmationRequired;

	protected abstract boolean isWorkingTreeSelected ();

	protected abstract boolean isIndexSelected ();

	protected TakeBlockGuard (UiContext dialogs) {
		this.dialogs = dialogs;
	}

	protected abstract Range getRevision () ;

	@Override
	public void beforeTakeBlock (boolean w, Runnable runnable) {
		if (this.isIndexSelected()) {
			if (w) {
				runnable.run();
			}
		}
		else if (this.isWorkingTreeSelected()) {
			if (w) {
				if (this.confirmationRequired) {
					(new ConfirmDialog(
							"sgLocalChangesFormTakeBlockListenerRevertWorkingTreeFile",
							"Revert Working Tree File",
							"Do you really want to revert changes in the working tree file?",
							"You are about to apply lines from the Index to the working tree file '" + FileLocator.getDisplayName(
									getRevision()) + "'. The modifications will be saved immediately.",
							"Revert",
							false,
							this.dialogs
					)).show(new ConfirmRevertListener(this, runnable));
				}
				else {
					runnable.run();
				}
			}
			else {
				runnable.run();
			}
		}
	}

	public void requireConfirmation () {
		this.confirmationRequired = true;
	}
}
