/*
 * Keeps the pane's mode and whitespace flag in the user's Java Preferences node, with defaults
 * when a key is unset.
 */
package norterex;

import java.util.prefs.Preferences;

import org.jetbrains.annotations.NotNull;

/** The diff pane's settings kept across sessions: what it compares and whether whitespace counts. */
public final class ViewPreferences {
    private final Preferences node = Preferences.userRoot().node("norterex/diffView");

    @NotNull
    public ViewMode getViewMode() {
        // Only the stored text "INDEX", as setViewMode writes it through name(), gives INDEX; a
        // missing or other value means WORKING_TREE.
        return "INDEX".equals(node.get("viewMode", null)) ? ViewMode.INDEX : ViewMode.WORKING_TREE;
    }

    public void setViewMode(@NotNull ViewMode viewMode) {
        node.put("viewMode", viewMode.name());
    }

    public boolean isIgnoreWhitespace() {
        return node.getBoolean("ignoreWhitespace", false);
    }

    public void setIgnoreWhitespace(boolean ignoreWhitespace) {
        node.putBoolean("ignoreWhitespace", ignoreWhitespace);
    }
}
