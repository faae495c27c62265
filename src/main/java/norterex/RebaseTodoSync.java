package norterex;

import org.jetbrains.annotations.NotNull;

/** Moves rows of the rebase list (by drag and drop or keys) and shows the new order in the table. */
final class RebaseTodoSync {
    @NotNull
    private final TableView table;
    @NotNull
    private final TodoList rows;

    RebaseTodoSync(@NotNull TableView table, @NotNull TodoList rows, @NotNull UiContext ui) {
        this.table = table;
        this.rows = rows;
    }

    /** Moves the row at {@code from} to {@code to} and selects it. */
    void move(int from, int to) {
        if (from < 0 || from >= rows.size() || to < 0 || to >= rows.size() || from == to) {
            return;
        }
        rows.add(to, rows.remove(from));
        table.refresh();
        table.selectRow(to);
    }
}
