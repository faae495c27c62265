/*
 * Immutable record of five flags from comparing a working-tree file with its index entry. The
 * shared constants cover two common results: nothing changed, and a file that could not be read.
 */
package norterex;

/** The result of comparing a working-tree file with its index entry. */
public final class EntryInfo {
    static final EntryInfo UNMODIFIED = new EntryInfo(false, false, false, false, false);
    /**
     * Only the unreadable flag is set, so isUnmodified is false for this constant.
     */
    static final EntryInfo UNREADABLE = new EntryInfo(true, false, false, false, false);

    private final boolean unreadable;
    private final boolean fileModeChanged;
    private final boolean contentChanged;
    private final boolean modeChanged;
    /**
     * The constructor does not tie this flag to contentChanged, so both may be false at once.
     */
    private final boolean contentEqual;

    public EntryInfo(boolean unreadable, boolean fileModeChanged, boolean contentChanged, boolean modeChanged, boolean contentEqual) {
        this.unreadable = unreadable;
        this.fileModeChanged = fileModeChanged;
        this.contentChanged = contentChanged;
        this.modeChanged = modeChanged;
        this.contentEqual = contentEqual;
    }

    public boolean isUnreadable() {
        return unreadable;
    }

    /**
     * contentEqual is not consulted here, so an entry whose flags are all false counts as
     * unmodified.
     */
    public boolean isUnmodified() {
        return !unreadable && !fileModeChanged && !contentChanged && !modeChanged;
    }

    public boolean isFileModeChanged() {
        return fileModeChanged;
    }

    public boolean isContentChanged() {
        return contentChanged;
    }

    public boolean isModeChanged() {
        return modeChanged;
    }

    public boolean isContentEqual() {
        return contentEqual;
    }
}
