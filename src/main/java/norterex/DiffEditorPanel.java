/*
 * Offers a "Diff Options..." action that opens a resizable window with dialog trim; the factory
 * fills it with controls over a newly created preference store, the store is applied, and the
 * window is sized to its content and opened.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/** Opens the options of a diff view in a small window beside the view's window. */
final class DiffEditorPanel extends ActionBase {
	private final EditorControlFactory factory;
	private final UiContext context;

	DiffEditorPanel(@NotNull EditorControlFactory factory, @NotNull UiContext context) {
		super("Diff Options...");
		this.factory = factory;
		this.context = context;
	}

	@Override
	protected void perform() {
		Shell parent = context.getShell();
		// With no shell from the context, the window becomes a top-level shell on the default
		// display instead of a child of the view's window.
		Shell shell = parent != null ? new Shell(parent, SWT.DIALOG_TRIM | SWT.RESIZE)
				: new Shell(Display.getDefault(), SWT.DIALOG_TRIM | SWT.RESIZE);
		shell.setText("Diff Options");
		shell.setLayout(new FillLayout());
		PrefStore prefs = PrefStore.create();
		factory.createControl(prefs, shell);
		prefs.apply();
		shell.pack();
		shell.open();
	}
}
