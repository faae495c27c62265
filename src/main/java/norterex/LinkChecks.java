package norterex;

import org.jetbrains.annotations.Nullable;

/** Whether a scanned entry's state is a change: one that makes the repository (or submodule) count as modified. */
public final class LinkChecks {
    private LinkChecks() {
    }

    /** A working-tree state of a file or a submodule state that differs from the index. */
    public static boolean isLinkTarget(@Nullable ObjectKind fileState, @Nullable StatusCode submoduleState) {
        if (fileState != null) {
            switch (fileState) {
                case UNTRACKED:
                case MISSING:
                case MISSING_ADDED:
                case MODIFIED:
                case CONFLICTED:
                case UNCHECKED:
                case UNREADABLE:
                    return true;
                default:
                    break;
            }
        }
        if (submoduleState != null) {
            switch (submoduleState) {
                case MODIFIED:
                case ADDED:
                case REMOVED:
                case MISSING:
                case UNTRACKED_CONTENT:
                case MODIFIED_CONTENT:
                case NESTED_REPOSITORY:
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /** An index state with a change staged against HEAD. */
    public static boolean isLinkTarget(@Nullable EntryType indexState) {
        return EntryType.isPresent(indexState);
    }
}
