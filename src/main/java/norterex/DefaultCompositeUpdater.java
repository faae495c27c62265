/*
 * Composite updater that does nothing itself and reports true for every composite it is given.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class DefaultCompositeUpdater implements CompositeUpdater {
	@Override
	public boolean updateNow(@NotNull final Composite parent) {
		return true;
	}
}
