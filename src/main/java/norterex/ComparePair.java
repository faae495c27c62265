package norterex;

import org.jetbrains.annotations.NotNull;

/** The left (old) and right (new) texts of a diff editor. */
public final class ComparePair {
    private final TextBuffer left;
    private final TextBuffer right;

    public ComparePair(@NotNull TextBuffer left, @NotNull TextBuffer right) {
        this.left = left;
        this.right = right;
    }

    @NotNull
    public TextBuffer getLeft() {
        return left;
    }

    @NotNull
    public TextBuffer getRight() {
        return right;
    }
}
