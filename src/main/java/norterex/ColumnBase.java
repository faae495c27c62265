package norterex;

import org.jetbrains.annotations.NotNull;

/** A text column of a table of {@code T} rows: the text of a row, and how rows sort by it. */
public abstract class ColumnBase<T> {
    @NotNull
    private final String name;

    protected ColumnBase(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public String getName() {
        return name;
    }

    /** Compares two rows by this column; {@code descending} reverses the order. */
    public abstract int compare(@NotNull T first, @NotNull T second, boolean descending);

    /** The text the column shows for {@code entry}. */
    public abstract String describe(@NotNull T entry);

    protected boolean isSortable() {
        return true;
    }
}
