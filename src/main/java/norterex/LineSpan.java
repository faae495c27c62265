package norterex;

/** A range of spans (hunks) of a text, from {@code start} to {@code end} inclusive. */
final class LineSpan {
    final int start;
    final int end;

    LineSpan(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
