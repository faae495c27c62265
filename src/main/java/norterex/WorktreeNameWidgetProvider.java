/*
 * Supplies the labeled selector's text for BranchName elements, which is their name. labelOf
 * rejects a null branch with IllegalArgumentException and a null name with IllegalStateException,
 * so getText never returns null. Elements that are not BranchName fail the cast.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class WorktreeNameWidgetProvider extends LabeledSelector {
	final AddWorktreeDialog dialog;

	WorktreeNameWidgetProvider(AddWorktreeDialog dialog, String label, Composite parent) {
		super(label, parent);
		this.dialog = dialog;
	}

	@NotNull
	protected String labelOf(@NotNull BranchName branchName) {
		if (branchName == null) {
			reportNull(0);
		}

		String result = branchName.getName();
		if (result == null) {
			reportNull(1);
		}

		return result;
	}

	@Override
	@NotNull
	protected String getText(@NotNull Object element) {
		return this.labelOf((BranchName) element);
	}

	/**
	 * Index 1 marks a null return (IllegalStateException, no argument); any other index marks a
	 * null argument "0".
	 */
	private static void reportNull(int n) {
		String str;
		switch(n) {
		case 1:
			str = "@NotNull method must not return null";
			break;
		default:
			str = "Argument %s for @NotNull parameter must not be null";
		}

		int n2;
		switch(n) {
		case 1:
			n2 = 0;
			break;
		default:
			n2 = 1;
		}

		Object[] args = new Object[n2];
		switch(n) {
		case 1:
			break;
		default:
			args[0] = "0";
		}

		String msg = String.format(str, args);
		RuntimeException exception;
		switch(n) {
		case 1:
			exception = new IllegalStateException(msg);
			break;
		default:
			exception = new IllegalArgumentException(msg);
		}

		throw exception;
	}
}
