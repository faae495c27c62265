package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

// a list of a YAML configuration file; its items are strings or mappings
public final class ConfigList {

    final List<Object> items = new ArrayList<>();

    // the mapping items, in order
    public void forEachEntry(@NotNull Consumer<ConfigNode> consumer) {
        for (Object item : new ArrayList<>(items)) {
            if (item instanceof ConfigNode) {
                consumer.accept((ConfigNode)item);
            }
        }
    }

    public void add(@NotNull ConfigNode node) {
        items.add(node);
    }

    public void clear() {
        items.clear();
    }

    public int size() {
        return items.size();
    }
}
