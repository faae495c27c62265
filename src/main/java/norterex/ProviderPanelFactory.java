/*
 * Contract for a factory that tests whether it handles a descriptor in a UI context and builds an
 * SWT panel.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ProviderPanelFactory {
    boolean canHandle(@NotNull ProviderDescriptor descriptor, @NotNull UiContext uiContext);

    @NotNull
    Composite createPanel(@NotNull Composite parent, @NotNull PrefStore prefs);

    /**
     * Declared nullable, so callers must handle a null result.
     */
    @Nullable
    ProviderSettings getSettings();
}
