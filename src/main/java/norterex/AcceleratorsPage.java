/*
 * Shows one "id = key" line for each defined action, taking the user's override when there is one
 * and the default otherwise. store parses the edited lines back and hands only the bindings that
 * differ from the current ones to the overrides map. store reads the editor that createPanel
 * makes, so createPanel must run first.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// the Accelerators page of the preferences: the key of each action, "action = key" one a line (empty key: none)
public final class AcceleratorsPage implements PreferencesPage {

    private final Collection<ActionId> definitions;
    private final Map<ActionId, KeyStroke> defaults;
    private final AcceleratorMap overrides;
    /**
     * Set by createPanel and null until then.
     */
    private LineListEditor editor;

    public AcceleratorsPage(@NotNull Collection<ActionId> definitions, @NotNull Map<ActionId, KeyStroke> defaults,
                            @NotNull AcceleratorMap overrides, @NotNull UiContext uiContext) {
        this.definitions = definitions;
        this.defaults = defaults;
        this.overrides = overrides;
    }

    @Override
    public String getTitle() {
        return "Accelerators";
    }

    @Override
    @NotNull
    public Control createPanel(@NotNull Composite parent) {
        editor = new LineListEditor("Keys as 'action = key', e.g. 'commit = ctrl+K' (modifiers ctrl, alt, shift, cmd):", 400, parent);
        List<String> lines = new ArrayList<>();
        for (ActionId id : definitions) {
            KeyStroke key = current(id);
            lines.add(id.getId() + " = " + (key != null ? key : ""));
        }
        editor.setLines(lines);
        return editor.getPanel();
    }

    @Override
    public void applyTheme(@NotNull PrefStore prefs) {
    }

    // keeps the keys that differ from the current ones as the user's
    public void store() {
        Map<ActionId, KeyStroke> changed = new LinkedHashMap<>();
        for (String line : editor.getLines()) {
            int index = line.indexOf('=');
            // A line without '=' is taken whole as the name, with empty text meaning no key:
            // "commit = ctrl+K" gives "commit" and "ctrl+K", while "push" gives "push" and "".
            String name = (index >= 0 ? line.substring(0, index) : line).trim();
            String text = index >= 0 ? line.substring(index + 1).trim() : "";
            // Blank lines, and lines such as " = ctrl+K", name no action and are skipped.
            if (name.isEmpty()) {
                continue;
            }
            ActionId id = ActionId.of(name);
            KeyStroke key = text.isEmpty() ? null : KeyStroke.parse(text);
            // Non-empty text that KeyStroke.parse turns into null is dropped, not read as a
            // removal; only values that differ from current are kept, so unchanged lines add no
            // override.
            if ((key != null || text.isEmpty()) && !Objects.equals(key, current(id))) {
                changed.put(id, key);
            }
        }
        // Nothing is rewritten, and onChange does not run, when no line changed.
        if (!changed.isEmpty()) {
            overrides.addAll(changed);
        }
    }

    @Nullable
    private KeyStroke current(@NotNull ActionId id) {
        // The contains check matters because an override may map to null, meaning the key was
        // removed, and that must hide the default.
        return overrides.contains(id) ? overrides.get(id) : defaults.get(id);
    }
}
