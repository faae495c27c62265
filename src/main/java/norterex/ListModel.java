package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** The rows a {@link TableView} shows, for the actions that work on its selection. */
final class ListModel {
    @NotNull
    private final TableView table;
    @NotNull
    private List items = Collections.emptyList();

    ListModel(@NotNull TableView table) {
        this.table = table;
    }

    void setItems(@NotNull List items) {
        this.items = items;
    }

    @NotNull
    List getItems() {
        return items;
    }

    @NotNull
    TableView getTable() {
        return table;
    }
}
