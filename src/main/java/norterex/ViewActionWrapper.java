/*
 * Adapts a ViewAction to ActionBase, so performing the action runs its execute method.
 */
package norterex;

class ViewActionWrapper extends ActionBase {
	final ViewAction view;

	ViewActionWrapper(ViewAction view) {
		this.view = view;
	}

	@Override
	protected void perform() {
		view.execute();
	}
}
