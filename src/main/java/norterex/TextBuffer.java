package norterex;

import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;

/** One side's text of a diff editor: its lines, caret and selection. */
public final class TextBuffer {
    private final StyledText text;

    public TextBuffer(@NotNull StyledText text) {
        this.text = text;
    }

    /** The number of lines. */
    public int length() {
        return text.getLineCount();
    }

    /** Selects the given line (0-based, clamped to the text) and scrolls it into view. */
    public void setLine(int line) {
        int start = offsetOf(line);
        int end = line + 1 < text.getLineCount() ? text.getOffsetAtLine(line + 1) : text.getCharCount();
        text.setSelection(start, end);
        text.showSelection();
    }

    /** Drops the selection, keeping the caret at its start. */
    public void collapse() {
        int start = text.getSelection().x;
        text.setSelection(start);
    }

    /** Puts the caret at the start of the given line and scrolls it into view. */
    public void setCaret(int line) {
        text.setCaretOffset(offsetOf(line));
        text.showSelection();
    }

    private int offsetOf(int line) {
        int count = text.getLineCount();
        return line >= count ? text.getCharCount() : text.getOffsetAtLine(Math.max(line, 0));
    }
}
