package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** The selected rows of a {@link ListModel}'s table, read when asked. */
final class TableSelection {
    @NotNull
    private final ListModel model;

    private TableSelection(@NotNull ListModel model) {
        this.model = model;
    }

    @NotNull
    static TableSelection from(@NotNull ListModel model) {
        return new TableSelection(model);
    }

    /** The index of the first selected row in the model, -1 without a selection. */
    int getIndex() {
        List items = getItems();
        return items.isEmpty() ? -1 : model.getItems().indexOf(items.get(0));
    }

    /** The selected rows, in the order of the model. */
    @NotNull
    List getItems() {
        return model.getTable().getSelectedItems();
    }

    @NotNull
    TableView getTable() {
        return model.getTable();
    }
}
