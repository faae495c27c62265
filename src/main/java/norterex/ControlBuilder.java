/*
 * Stacks titled group panels vertically in a one-column composite created under the given parent.
 * Callers add panels, fill each returned group, then call build to lay the whole tree out.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.jetbrains.annotations.NotNull;

/** Lays titled panels out one below the other in a new composite. */
final class ControlBuilder {
	private final Composite composite;

	private ControlBuilder(@NotNull Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
	}

	@NotNull
	static ControlBuilder of(@NotNull Composite parent) {
		return new ControlBuilder(parent);
	}

	@NotNull
	Composite addPanel(@NotNull String title) {
		Group group = new Group(composite, SWT.NONE);
		group.setText(title);
		group.setLayout(new FillLayout());
		// Each panel stretches horizontally but keeps its natural height, pinned to the top of its
		// row.
		group.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		return group;
	}

	@NotNull
	Control build() {
		composite.layout(true, true);
		return composite;
	}
}
