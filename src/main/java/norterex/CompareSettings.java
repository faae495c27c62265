package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The compare settings, kept in the settings store: the external tool command for each {@link CompareMode} (none: built-in)
 * and whether to compare with the working tree.
 */
public final class CompareSettings {
    private final SettingsStore store;

    public CompareSettings(@NotNull SettingsStore store) {
        this.store = store;
    }

    /** The command line of the external tool, or {@code null} for the built-in one. */
    public @Nullable String getCommand(@NotNull CompareMode mode) {
        return store.getString("compare.tool." + mode.getKey(), null);
    }

    public void setCommand(@NotNull CompareMode mode, @Nullable String command) {
        store.setString("compare.tool." + mode.getKey(), command == null || command.trim().isEmpty() ? null : command.trim());
    }

    /** Whether Compare uses the working tree file even when all its changes are staged. */
    public boolean isCompareWithWorkingTree() {
        return store.getBoolean("compare.withWorkingTree", false);
    }

    public void setCompareWithWorkingTree(boolean compareWithWorkingTree) {
        store.setBoolean("compare.withWorkingTree", compareWithWorkingTree);
    }
}
