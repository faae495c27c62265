package norterex;

import org.jetbrains.annotations.NotNull;

/** How a working-tree refresh scans: whether it follows symbolic links, and how it detects renames. */
public final class ScanSettings {
    private final boolean followSymlinks;
    private final @NotNull RenameSettings lookup;

    public ScanSettings(boolean followSymlinks, @NotNull RenameSettings lookup) {
        this.followSymlinks = followSymlinks;
        this.lookup = lookup;
    }

    /** Whether the scan follows symbolic links (the {@link StatusOptions} flag). */
    public boolean getScanOptions() {
        return followSymlinks;
    }

    public @NotNull RenameSettings getLookup() {
        return lookup;
    }
}
