package norterex;

import org.jetbrains.annotations.NotNull;

/** Passes the change events of a diff view on to a registry. */
final class DiffBinder {
    private DiffBinder() {
    }

    static void bind(@NotNull DiffViewBase view, @NotNull EventRegistry registry) {
        view.addListener(registry::fire);
    }
}
