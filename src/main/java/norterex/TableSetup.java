package norterex;

import org.jetbrains.annotations.NotNull;

/** Sets up a table before it is built. */
final class TableSetup {
    private TableSetup() {
    }

    /** Tells {@code handler} of selection changes; with {@code selectFirst}, the first row is selected when shown. */
    static void install(@NotNull TableView table, @NotNull SelectionChangeListener handler, boolean selectFirst) {
        table.addListener(handler);
        table.setSelectFirst(selectFirst);
    }
}
