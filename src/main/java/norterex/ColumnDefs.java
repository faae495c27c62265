package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Columns a log view's owner defines (e.g. the graph and message), placed among the view's own columns. */
public final class ColumnDefs {
    @NotNull
    private final List<TableColumn> columns;

    public ColumnDefs(@NotNull List<TableColumn> columns) {
        this.columns = Collections.unmodifiableList(new ArrayList<>(columns));
    }

    @NotNull
    public List<TableColumn> getColumns() {
        return columns;
    }
}
