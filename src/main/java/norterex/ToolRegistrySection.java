/*
 * Lets the Tools page read and write the tool lines held by the registry.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

// the external tools as the Tools page edits them
final class ToolRegistrySection implements TreeSection {

    private final ToolRegistry registry;

    ToolRegistrySection(@NotNull PreferencesDialog dialog, @NotNull ToolRegistry registry) {
        this.registry = registry;
    }

    @Override
    @NotNull
    public List<String> getLines() {
        // Each call returns a new list, and an empty setting gives an empty list.
        return registry.getTools();
    }

    @Override
    public void setLines(@NotNull List<String> lines) {
        // An empty list removes the setting instead of storing an empty string.
        registry.setTools(lines);
    }
}
