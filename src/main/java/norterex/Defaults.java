package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/** How a view's tree nodes start out: expanded, except the groups named here. */
public final class Defaults {
    private static final Defaults INSTANCE = new Defaults(Set.of());

    private final Set<String> collapsedLabels;

    public Defaults(@NotNull Set<String> collapsedLabels) {
        this.collapsedLabels = collapsedLabels;
    }

    @NotNull
    public static Defaults instance() {
        return INSTANCE;
    }

    public boolean isExpanded(@NotNull Object node) {
        return !collapsedLabels.contains(node.toString());
    }
}
