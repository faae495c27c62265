package norterex;

import org.jetbrains.annotations.Nullable;

/** Working-tree state of a submodule or nested repository, as the status scan reports it. */
public enum StatusCode {
    UNCHANGED(' '),
    MODIFIED('M'),
    ADDED('A'),
    REMOVED('D'),
    MISSING('D'),
    UNINITIALIZED('-'),
    UNTRACKED_CONTENT('m'),
    MODIFIED_CONTENT('m'),
    NESTED_REPOSITORY('?'),
    SKIP_WORKTREE('S'),
    ASSUME_UNCHANGED('h'),
    ASSUME_UNCHANGED_ADDED_REMOVED('h');

    private final char code;

    StatusCode(char code) {
        this.code = code;
    }

    public char getCode() {
        return code;
    }

    /** Whether the state is that of a checked-out submodule, one whose working tree can be scanned. */
    public static boolean isSubmodule(@Nullable StatusCode status) {
        return status != null && status != UNINITIALIZED && status != NESTED_REPOSITORY && status != MISSING && status != REMOVED;
    }
}
