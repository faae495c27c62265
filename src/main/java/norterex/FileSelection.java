package norterex;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/** The view options of the Files tab that are switched on (flat view, which file states are shown). */
final class FileSelection {
    @NotNull
    private final Set<ActionId> enabled;

    FileSelection(@NotNull Collection<ActionId> enabled) {
        this.enabled = new LinkedHashSet<>(enabled);
    }

    boolean isEnabled(@NotNull ActionId option) {
        return enabled.contains(option);
    }

    @NotNull
    Set<ActionId> getEnabled() {
        return enabled;
    }
}
