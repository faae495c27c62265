package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The compare settings: the external tool command for each {@link CompareMode} (none: built-in) and whether to compare with the working tree. */
public final class CompareSettings {
    private final Map<String, String> commands = new HashMap<>();
    private boolean compareWithWorkingTree;

    /** The command line of the external tool, or {@code null} for the built-in one. */
    public @Nullable String getCommand(@NotNull CompareMode mode) {
        return commands.get(mode.getKey());
    }

    public void setCommand(@NotNull CompareMode mode, @Nullable String command) {
        if (command == null || command.trim().isEmpty()) {
            commands.remove(mode.getKey());
        }
        else {
            commands.put(mode.getKey(), command.trim());
        }
    }

    /** Whether Compare uses the working tree file even when all its changes are staged. */
    public boolean isCompareWithWorkingTree() {
        return compareWithWorkingTree;
    }

    public void setCompareWithWorkingTree(boolean compareWithWorkingTree) {
        this.compareWithWorkingTree = compareWithWorkingTree;
    }
}
