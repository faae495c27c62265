/*
 * Keeps a window's view panels keyed by their id, in the order they were first added.
 */
package norterex;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// the view panels of a window by their id
public final class PanelInstances {

    private final Map<String, ViewPanel> panels = new LinkedHashMap<>();

    public void add(@NotNull ViewPanel panel) {
        // A panel with an existing id replaces the earlier one but keeps its original position.
        panels.put(panel.getId(), panel);
    }

    @Nullable
    public ViewPanel get(@NotNull String id) {
        return panels.get(id);
    }
}
