package norterex;

import org.jetbrains.annotations.NotNull;

/** The working-tree state of a scanned file and what of it differs from the index. */
public final class StatusFlags {
    private final @NotNull ObjectKind kind;
    private final boolean fileModeChanged;
    private final boolean contentChanged;
    private final boolean modeChanged;
    private final boolean contentEqual;

    public StatusFlags(@NotNull ObjectKind kind, boolean fileModeChanged, boolean contentChanged, boolean modeChanged, boolean contentEqual) {
        this.kind = kind;
        this.fileModeChanged = fileModeChanged;
        this.contentChanged = contentChanged;
        this.modeChanged = modeChanged;
        this.contentEqual = contentEqual;
    }

    public @NotNull ObjectKind getKind() {
        return kind;
    }

    /** The file type differs (file, symlink, submodule). */
    public boolean isFileModeChanged() {
        return fileModeChanged;
    }

    public boolean isContentChanged() {
        return contentChanged;
    }

    /** The executable bit differs. */
    public boolean isModeChanged() {
        return modeChanged;
    }

    /** The content was compared and found equal (only the stat data differed). */
    public boolean isContentEqual() {
        return contentEqual;
    }

    @Override
    public String toString() {
        return kind + (fileModeChanged ? " type" : "") + (contentChanged ? " content" : "") + (modeChanged ? " mode" : "");
    }
}
