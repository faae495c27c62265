package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/** The overview beside one text of a diff editor; while it shows, the editor renders the full text. */
final class Viewport {
	private final Control control;

	Viewport(@NotNull Control control) {
		this.control = control;
	}

	boolean isVisible() {
		return !control.isDisposed() && control.isVisible();
	}
}
