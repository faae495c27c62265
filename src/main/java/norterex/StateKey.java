package norterex;

import org.jetbrains.annotations.NotNull;

/** Names a piece of state that a menu entry stands for (and that a task keeps up to date). */
public final class StateKey {
    /** The key of entries that only development builds show. */
    public static final StateKey HIDDEN = new StateKey("hidden");

    private final String name;

    public StateKey(@NotNull String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StateKey && ((StateKey) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
