/*
 * Labels BranchName elements with their names; any other element type fails the cast with
 * ClassCastException.
 */
package norterex;

class WorktreeNameColumnProvider extends LabelFunction {
	final AddWorktreeDialog dialog;

	WorktreeNameColumnProvider(AddWorktreeDialog dialog) {
		super();
		this.dialog = dialog;
	}

	protected String labelOf(BranchName branchName) {
		return branchName.getName();
	}

	@Override
	protected String getLabel(Object element) {
		return labelOf((BranchName)element);
	}
}
