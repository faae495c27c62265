/*
 * Task that, when executed, asks its dialog to reload its items; scheduleReload queues it.
 */
package norterex;

class RefreshTableAction extends AbstractTask {
		final LicenseListDialog owner;

		RefreshTableAction(final LicenseListDialog dialog) {
			super();
			this.owner = dialog;
		}

		@Override
		protected void execute() {
			owner.reloadItems();
		}
	}
