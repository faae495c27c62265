package norterex;

import org.jetbrains.annotations.NotNull;

/** How renames in the working tree are detected: the mode and the most candidates the detector compares. */
public final class RenameSettings {
    private final @NotNull RenameMode mode;
    private final int renameLimit;

    public RenameSettings(@NotNull RenameMode mode, int renameLimit) {
        this.mode = mode;
        this.renameLimit = renameLimit;
    }

    public @NotNull RenameMode getMode() {
        return mode;
    }

    /** The rename limit handed to {@link RenameDetector2}. */
    public int getDetectorOptions() {
        return renameLimit;
    }
}
