/*
 * Holds an immutable pair recorded for a repository event: a target, which may be null, and a scan
 * mode, which may not; both are set once in the constructor and only read afterwards.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** What a repository event has seen of its repository. */
public final class RepoEventState {
    @Nullable
    private final RepoTarget target;
    @NotNull
    private final ScanMode scanMode;

    public RepoEventState(@Nullable RepoTarget target, @NotNull ScanMode scanMode) {
        this.target = target;
        this.scanMode = scanMode;
    }

    @Nullable
    public RepoTarget getTarget() {
        return target;
    }

    @NotNull
    public ScanMode getScanMode() {
        return scanMode;
    }
}
