package norterex;

import org.jetbrains.annotations.NotNull;

/** A text label shown next to a commit in the Log graph. */
public final class Label {
    private final @NotNull String text;

    public Label(@NotNull String text) {
        this.text = text;
    }

    public @NotNull String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
