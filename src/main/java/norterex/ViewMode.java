package norterex;

import org.jetbrains.annotations.NotNull;

/** What the diff pane of the Files view compares: HEAD with the Index, or the Index with the working tree. */
public enum ViewMode {
    INDEX("Index"),
    WORKING_TREE("Working Tree");

    private final @NotNull String displayName;

    ViewMode(@NotNull String displayName) {
        this.displayName = displayName;
    }

    public @NotNull String getDisplayName() {
        return displayName;
    }
}
