package norterex;

import org.jetbrains.annotations.NotNull;

/** How a Log walks the history: with hidden commits, how a path's log follows additions and renames, through which merges. */
public final class LogSource {
    private final boolean showHidden;
    private final boolean stopAtAdditions;
    @NotNull
    private final LogMode mode;
    private final boolean iterateRenamesUpwards;

    public LogSource(boolean showHidden, boolean stopAtAdditions, @NotNull LogMode mode, boolean iterateRenamesUpwards) {
        this.showHidden = showHidden;
        this.stopAtAdditions = stopAtAdditions;
        this.mode = mode;
        this.iterateRenamesUpwards = iterateRenamesUpwards;
    }

    public boolean isShowHidden() {
        return showHidden;
    }

    /** Whether a path's log ends at the commit that added the path. */
    public boolean isStopAtAdditions() {
        return stopAtAdditions;
    }

    @NotNull
    public LogMode getMode() {
        return mode;
    }

    public boolean isIterateRenamesUpwards() {
        return iterateRenamesUpwards;
    }
}
