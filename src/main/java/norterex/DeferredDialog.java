package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A dialog that a finished command wants shown; shown later on the UI thread.
 */
@FunctionalInterface
public interface DeferredDialog {
    void show(@NotNull UiContext ui);
}
