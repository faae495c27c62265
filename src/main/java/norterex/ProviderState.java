package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The configured hosting accounts.
 */
public final class ProviderState {
    private final List items = new ArrayList();

    @NotNull
    public synchronized List getItems() {
        return new ArrayList(this.items);
    }

    public synchronized void add(@NotNull HostingItem item) {
        this.items.add(item);
    }

    public synchronized void remove(@NotNull HostingItem item) {
        this.items.remove(item);
    }
}
