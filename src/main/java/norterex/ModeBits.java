package norterex;

/** Bits of {@link FileStatusEntry2#getFlags()}. */
public final class ModeBits {
    public static final int MODE_ASSUME_VALID = 1;
    public static final int MODE_SKIP_WORKTREE = 2;
    public static final int MODE_INTENT_TO_ADD = 4;
    /** In HEAD, but not in the index. */
    public static final int MODE_DELETED = 8;
    /** Has entries at stages 1 to 3. */
    public static final int MODE_UNMERGED = 16;

    private ModeBits() {
    }

    public static boolean hasFlag(int flags, int bit) {
        return (flags & bit) != 0;
    }
}
