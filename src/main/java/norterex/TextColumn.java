package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A column showing a message per row; the cell is filled by {@link #applyMessage} (e.g. with highlighted parts). */
public abstract class TextColumn {
    @NotNull
    private final String name;

    protected TextColumn(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public String getName() {
        return name;
    }

    /** The plain message of {@code row}, e.g. for copying and sorting. */
    @Nullable
    protected abstract String messageOf(@NotNull Object row);

    /** Writes the message of {@code row} into {@code cell}. */
    protected abstract void applyMessage(@NotNull Object row, @NotNull DescriptionBuilder cell);
}
