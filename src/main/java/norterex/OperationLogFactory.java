/*
 * Menu entry that shows the operation log. create copies the log's entries at the moment it is
 * called and returns no runnable while the log is empty; the runnable only displays that copy in a
 * list dialog, opened with open and given no button text, so nothing is done with a selection.
 * Operations recorded after create are missing from that dialog.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Operation Log: the list of the operations the window ran recently
public final class OperationLogFactory implements ActionFactory {

    private final RepoEnvironment environment;
    private final OperationLog operations;

    public OperationLogFactory(@NotNull RepoEnvironment environment, @NotNull OperationLog operations) {
        this.environment = environment;
        this.operations = operations;
    }

    @NotNull
    @Override
    public String getText() {
        return "Operation Log...";
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        final List<String> entries = operations.getEntries();
        return entries.isEmpty() ? null : () -> new ItemListDialog("dgOperationLog", "Operation Log", "The operations run recently, newest first:", entries, null,
                                                                   null, environment.getUiContext()).open();
    }
}
