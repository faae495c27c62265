package norterex;

import org.jetbrains.annotations.NotNull;

/** An entry of a menu, named by the key of the state it shows. */
public final class MenuEntry {
    private final StateKey key;

    public MenuEntry(@NotNull StateKey key) {
        this.key = key;
    }

    @NotNull
    public StateKey getKey() {
        return key;
    }
}
