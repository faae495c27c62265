/*
 * Answers TakeBlockGuard's mode questions from the owning pane's displayMode, and names the file
 * for the dialog from the pane's selected change, which Check.notNull requires to be present.
 */
package norterex;

class WorkingTreeTakeBlockGuard extends TakeBlockGuard {
	final DiffViewPane owner;

	WorkingTreeTakeBlockGuard (DiffViewPane owner, UiContext ctx) {
		super(ctx);
		this.owner = owner;
	}

	@Override
	protected boolean isWorkingTreeSelected () {
		return this.owner.displayMode == ViewMode.WORKING_TREE;
	}

	@Override
	protected boolean isIndexSelected () {
		return this.owner.displayMode == ViewMode.INDEX;
	}

	@Override
	protected Range getRevision () {
		return Check.notNull((FileChange)this.owner.getSelectedChange()).getPath();
	}
}
