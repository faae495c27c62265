package norterex;

import org.jetbrains.annotations.NotNull;

/** The settings of a diff view; listeners hear of their changes. */
public final class DiffSettings {
    private final EventRegistry events = new EventRegistry();
    private ViewSide side = ViewSide.BOTH;
    private CompactOption currentOption = CompactOption.FIRST;
    private boolean compactLines = true;
    private boolean split;
    private boolean coalesce;
    private boolean showLineNumbers;

    // the settings the options shared by all diff modes edit
    @NotNull
    public DiffSettings getModel() {
        return this;
    }

    @NotNull
    CompactOption getCurrentOption() {
        return currentOption;
    }

    boolean isCompactLines() {
        return compactLines;
    }

    boolean isSplit() {
        return split;
    }

    boolean isCoalesce() {
        return coalesce;
    }

    // the apply methods change a setting of the view that source serves and tell the listeners
    void applyOption(@NotNull CompactOption option, @NotNull DiffSource source) {
        if (option != null && option != currentOption) {
            currentOption = option;
            events.fire(ChangeEvent.CHANGED);
        }
    }

    void applyOptionToggle(boolean compactLines, @NotNull DiffSource source) {
        setCompactLines(compactLines);
    }

    /** Whether the diff shows only the changed blocks with a few equal lines around them. */
    public void setCompactLines(boolean compactLines) {
        if (this.compactLines != compactLines) {
            this.compactLines = compactLines;
            events.fire(ChangeEvent.CHANGED);
        }
    }

    void applySplit(boolean split, @NotNull DiffSource source) {
        if (this.split != split) {
            this.split = split;
            events.fire(ChangeEvent.CHANGED);
        }
    }

    void applyCoalesce(boolean coalesce, @NotNull DiffSource source) {
        if (this.coalesce != coalesce) {
            this.coalesce = coalesce;
            events.fire(ChangeEvent.CHANGED);
        }
    }

    /** Whether the diff shows the files' line numbers before its rows. */
    public boolean isShowLineNumbers() {
        return showLineNumbers;
    }

    public void setShowLineNumbers(boolean showLineNumbers) {
        if (this.showLineNumbers != showLineNumbers) {
            this.showLineNumbers = showLineNumbers;
            events.fire(ChangeEvent.CHANGED);
        }
    }

    @NotNull
    public EventRegistry getEvents() {
        return events;
    }

    @NotNull
    public ViewSide getSide() {
        return side;
    }

    public void setSide(@NotNull ViewSide side) {
        if (this.side != side) {
            this.side = side;
            events.fire(ChangeEvent.CHANGED);
        }
    }
}
