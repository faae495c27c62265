/*
 * Compares two inputs line by line. Each source is read in full and checked for binary content;
 * text is split into lines and its separator style is recorded. The lines then go to JGit's
 * histogram diff unless either side is binary. The result keeps both sides and the edit list, and
 * callers may also have the split lines copied into LineContents objects.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.diff.EditList;
import org.eclipse.jgit.diff.HistogramDiff;
import org.eclipse.jgit.diff.RawText;
import org.eclipse.jgit.diff.RawTextComparator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The line-by-line diff of two contents (JGit's histogram diff). */
public final class LineDiff {
    private final LineSide left;
    private final LineSide right;
    private final EditList edits;

    private LineDiff(@NotNull LineSide left, @NotNull LineSide right, @NotNull EditList edits) {
        this.left = left;
        this.right = right;
        this.edits = edits;
    }

    /**
     * Reads both sides and compares them line by line; the lines are also put into {@code leftContents} and
     * {@code rightContents} when {@code fillContents}. Without {@code comparator}, whitespace counts unless
     * {@code options} say otherwise.
     */
    @NotNull
    public static LineDiff compare(@NotNull LineContents leftContents, @NotNull LineContents rightContents,
                                   @NotNull InputSource leftSource, @NotNull InputSource rightSource,
                                   @Nullable LineSeparator requiredSeparator, @Nullable RawTextComparator comparator,
                                   @Nullable ContentOptions options, boolean fillContents, @NotNull CancelFlag cancelFlag)
            throws IOException, CancellationChecker {
        // The cancel flag is checked after each read, so a cancel during the first read stops
        // before the second source is opened.
        LineSide left = read(leftSource, options);
        CancellationChecker.check(cancelFlag);
        LineSide right = read(rightSource, options);
        CancellationChecker.check(cancelFlag);
        // The contents are replaced, not appended to, so reused LineContents objects hold exactly
        // the lines just read.
        if (fillContents) {
            leftContents.getLines().clear();
            leftContents.getLines().addAll(left.getLines());
            rightContents.getLines().clear();
            rightContents.getLines().addAll(right.getLines());
        }
        if (comparator == null) {
            comparator = options != null && options.isIgnoreWhitespace() ? RawTextComparator.WS_IGNORE_ALL : RawTextComparator.DEFAULT;
        }
        // A binary side has no lines, so no diff is run and the edit list is empty; callers can
        // tell this case apart through isBinary on either side.
        EditList edits = left.isBinary() || right.isBinary() ? new EditList()
                : new HistogramDiff().diff(comparator, toRawText(left), toRawText(right));
        return new LineDiff(left, right, edits);
    }

    @NotNull
    public LineSide getLeft() {
        return left;
    }

    @NotNull
    public LineSide getRight() {
        return right;
    }

    /** The changed regions: lines [beginA, endA) of the left side replaced by [beginB, endB) of the right side. */
    @NotNull
    public EditList getEdits() {
        return edits;
    }

    @NotNull
    private static LineSide read(@NotNull InputSource source, @Nullable ContentOptions options) throws IOException {
        byte[] bytes;
        try (InputStream in = source.openStream()) {
            bytes = in.readAllBytes();
        }
        // Binary data returns at once with no lines and NONE separators, and the charset from the
        // options is never applied to it.
        if (RawText.isBinary(bytes)) {
            return new LineSide(new ArrayList<>(), LineSeparator.NONE, true);
        }
        String text = new String(bytes, options != null ? options.getCharset() : StandardCharsets.UTF_8);
        List<String> lines = new ArrayList<>();
        boolean lf = false, crlf = false, cr = false;
        int start = 0;
        // Each separator ends a line, and "\r\n" counts as one separator because the '\n' is
        // skipped. Example: "a\r\nb\nc" gives the lines a, b and c with crlf and lf both set,
        // hence MIXED.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n' || c == '\r') {
                lines.add(text.substring(start, i));
                if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') {
                    crlf = true;
                    i++;
                }
                else if (c == '\r') {
                    cr = true;
                }
                else {
                    lf = true;
                }
                start = i + 1;
            }
        }
        // Text after the last separator forms a final line. A trailing separator adds no empty
        // line, so "a\n" and "a" both give one line, and empty text gives none.
        if (start < text.length()) {
            lines.add(text.substring(start));
        }
        int kinds = (lf ? 1 : 0) + (crlf ? 1 : 0) + (cr ? 1 : 0);
        // More than one kind of separator means MIXED; otherwise the result is the only kind
        // found, or NONE when the text has no separator.
        LineSeparator separators = kinds > 1 ? LineSeparator.MIXED : lf ? LineSeparator.LF : crlf ? LineSeparator.CRLF : cr ? LineSeparator.CR : LineSeparator.NONE;
        return new LineSide(lines, separators, false);
    }

    @NotNull
    private static RawText toRawText(@NotNull LineSide side) {
        // every line ends with a separator, so that the last line compares equal to an unchanged one
        StringBuilder text = new StringBuilder();
        for (String line : side.getLines()) {
            text.append(line).append('\n');
        }
        return new RawText(text.toString().getBytes(StandardCharsets.UTF_8));
    }
}
