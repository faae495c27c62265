package norterex;

import org.jetbrains.annotations.NotNull;

/** Makes the line buffers the diff pane fills with the lines of a file's sides. */
public final class ContentsFactory {
    @NotNull
    public LineContents create(@NotNull RefKeyPath key, boolean editable) {
        return new LineContents();
    }
}
