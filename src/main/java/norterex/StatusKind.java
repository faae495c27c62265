/*
 * Tracking state of an entry, each with a one-character code, plus a mapping from an entry's
 * ObjectKind.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Tracking state of a working-tree directory (or, through {@link #of}, of any entry). */
public enum StatusKind {
    TRACKED(" "),
    INDEXED("+"),
    UNTRACKED("?"),
    IGNORED("!"),
    SKIP_WORKTREE("S");

    private final String code;

    StatusKind(@NotNull String code) {
        this.code = code;
    }

    public @NotNull String getCode() {
        return code;
    }

    public static @Nullable StatusKind of(@Nullable ObjectKind kind) {
        if (kind == null) {
            return null;
        }
        // Only UNTRACKED, IGNORED and SKIP_WORKTREE keep their own state; every other kind becomes
        // TRACKED, so INDEXED never comes out of this method.
        switch (kind) {
            case UNTRACKED:
                return UNTRACKED;
            case IGNORED:
                return IGNORED;
            case SKIP_WORKTREE:
                return SKIP_WORKTREE;
            default:
                return TRACKED;
        }
    }
}
