package norterex;

import org.jetbrains.annotations.NotNull;

/** Walks menu entries and handles the state key of each. */
public abstract class StateProcessor {

    public final void process(@NotNull Iterable<MenuEntry> entries) {
        for (MenuEntry entry : entries) {
            processEntry(entry);
        }
    }

    protected void processEntry(@NotNull MenuEntry entry) {
        processKey(entry.getKey());
    }

    protected abstract void processKey(@NotNull StateKey key);
}
