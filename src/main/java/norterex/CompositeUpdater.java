package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Decides whether the given {@link Composite} may be updated now.
 */
public interface CompositeUpdater {
	boolean updateNow(@NotNull Composite parent);
}
