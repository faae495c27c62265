/*
 * compare reads both streams to the end and diffs them line by line with JGit's histogram
 * algorithm and default comparator. For each edit it writes a hunk header, then the removed lines,
 * then the added lines. While writing, check asks the predicate about each changed line through
 * the cache. result is a one-element array used as a flag: it is only ever set to true, never
 * reset, so one array shared across several calls reports whether any of them matched.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.Map;
import java.util.function.Predicate;

import org.eclipse.jgit.diff.DiffAlgorithm;
import org.eclipse.jgit.diff.Edit;
import org.eclipse.jgit.diff.EditList;
import org.eclipse.jgit.diff.RawTextComparator;
import org.jetbrains.annotations.NotNull;

/**
 * Diffs two versions of a file line by line, writes the changed lines ("-old", "+new") and sets {@code result[0]} when
 * a removed or added line matches; {@code cache} remembers the predicate's answer per line text.
 */
final class DiffContentMatcher {
    private final Map<String, Boolean> cache;
    private final boolean[] result;
    private final Predicate predicate;

    @SuppressWarnings("unchecked")
    DiffContentMatcher(@NotNull Map cache, @NotNull boolean[] result, @NotNull Predicate predicate) {
        this.cache = cache;
        this.result = result;
        this.predicate = predicate;
    }

    public void compare(@NotNull InputStream oldContent, @NotNull InputStream newContent, @NotNull String charsetName, @NotNull Writer out) throws IOException {
        ContentLines a = new ContentLines(oldContent.readAllBytes());
        ContentLines b = new ContentLines(newContent.readAllBytes());
        EditList edits = DiffAlgorithm.getAlgorithm(DiffAlgorithm.SupportedAlgorithm.HISTOGRAM)
                                      .diff(RawTextComparator.DEFAULT, a.getText(), b.getText());
        for (Edit edit : edits) {
            // Positions are turned 1-based and the lengths are line counts. For example, an edit
            // with beginA 4 and lengthA 2 gives "-5,2", and a pure insertion has length 0 on the
            // old side.
            out.write("@@ -" + (edit.getBeginA() + 1) + "," + edit.getLengthA() + " +" + (edit.getBeginB() + 1) + "," + edit.getLengthB() + " @@\n");
            check(a, edit.getBeginA(), edit.getEndA(), '-', out);
            check(b, edit.getBeginB(), edit.getEndB(), '+', out);
        }
        out.flush();
    }

    @SuppressWarnings("unchecked")
    private void check(@NotNull ContentLines lines, int begin, int end, char prefix, @NotNull Writer out) throws IOException {
        for (int i = begin; i < end; i++) {
            String line = lines.getLine(i);
            out.write(prefix + line + "\n");
            // The predicate runs once per distinct line text for everyone sharing this cache. A
            // line added in two files is tested only the first time, and the second time the
            // cached answer is reused.
            if (cache.computeIfAbsent(line, predicate::test)) {
                // Writing continues after a match, because the whole diff is still written to out.
                result[0] = true;
            }
        }
    }
}
