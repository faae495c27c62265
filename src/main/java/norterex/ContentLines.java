package norterex;

import org.eclipse.jgit.diff.RawText;
import org.jetbrains.annotations.NotNull;

/** The lines of a file's content, for line diffs. */
public final class ContentLines {
    private final RawText text;

    public ContentLines(@NotNull byte[] content) {
        this.text = new RawText(content);
    }

    public int size() {
        return text.size();
    }

    /** The line without its line end; {@code index} counts from 0. */
    @NotNull
    public String getLine(int index) {
        return text.getString(index);
    }

    @NotNull
    RawText getText() {
        return text;
    }
}
