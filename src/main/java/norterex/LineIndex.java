package norterex;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/** The lines of a text divided into consecutive spans (hunks); span n starts at line {@code spanStarts[n]}. */
final class LineIndex {
    private final @NotNull String[] lines;
    private final @NotNull int[] spanStarts;

    LineIndex(@NotNull String[] lines, @NotNull int[] spanStarts) {
        this.lines = lines;
        this.spanStarts = spanStarts;
    }

    @NotNull String[] lines() {
        return lines;
    }

    /** The first line of span {@code span}; the line count for the span after the last one. */
    int lineStart(int span) {
        return span < spanStarts.length ? spanStarts[span] : lines.length;
    }

    /** The span that contains {@code line}. */
    @NotNull LineSpan span(int line) {
        int index = Arrays.binarySearch(spanStarts, line);
        int span = index >= 0 ? index : -index - 2;
        return new LineSpan(span, span);
    }
}
