package norterex;

import org.jetbrains.annotations.NotNull;

/** What a cell of a file table shows. */
public final class CellContent {
    private final String text;

    public CellContent(@NotNull String text) {
        this.text = text;
    }

    @NotNull
    public String getText() {
        return text;
    }
}
