package norterex;

import org.jetbrains.annotations.NotNull;

/** A column rows are sorted by, by its name, and the direction. */
final class SortColumn {
    private final String name;
    private final boolean descending;

    SortColumn(@NotNull String name, boolean descending) {
        this.name = name;
        this.descending = descending;
    }

    @NotNull
    String getName() {
        return name;
    }

    boolean isDescending() {
        return descending;
    }
}
