/*
 * Button action that starts an update check for the panel's product. Each run builds a new checker
 * from the panel's task runner, the context's update source and the UI context, and starts it in
 * default execution mode.
 */
package norterex;

class CheckUpdatesAction extends ActionBase {
		final AppContext context;
		final UiContext parent;
		final LicensePanel owner;

		CheckUpdatesAction(final LicensePanel panel, final String label, final AppContext context, final UiContext parent) {
			super(label);
			this.owner = panel;
			this.context = context;
			this.parent = parent;
		}

		@Override
		protected void perform() {
			new UpdateChecker(BackgroundWindowName.getProductName(), owner.taskRunner, context.getUpdateSource(), parent).start(ExecutionMode.DEFAULT);
		}
	}
