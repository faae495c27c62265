/*
 * Asks in a JobDialog for one of three orders and sets the matching comparator on the ChangeModel.
 * The last choice is remembered and preselected the next time the dialog opens.
 */
package norterex;

import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Sort Changes...: sorts the Changes list by path, by file name or by state, as chosen in a dialog. */
public final class SortChangesAction extends ActionBase {
    private static final List<String> ORDERS = List.of("Path", "Name", "State");

    private final ActionScope scope;
    private final ChangeModel changes;
    /**
     * The index into ORDERS of the last choice; it starts at 0, Path.
     */
    private int selected;

    public SortChangesAction(@NotNull ActionScope scope, @NotNull ChangeModel changes) {
        super("Sort Changes...");
        this.scope = scope;
        this.changes = changes;
    }

    @Override
    protected boolean isEnabledNow() {
        return scope.getContext() != null;
    }

    @Override
    protected void perform() {
        final List<String> values = new JobDialog("dgSortChanges", "Sort Changes", "Sort the changed files by:", "Sort", windowOf(scope))
                .choice("Order:", ORDERS, selected).ask();
        // null means the dialog was cancelled, and the order stays as it was.
        if (values == null) {
            return;
        }
        // indexOf gives -1 for a value not in ORDERS, and -1, like 0, falls to path order.
        selected = ORDERS.indexOf(values.get(0));
        final Comparator<GitFileChange> byPath = GitFilesTable.COMPARATOR;
        // Name and state orders break ties by path: two README files in different folders sort by
        // their full paths.
        changes.setOrder(selected == 1 ? Comparator.comparing((GitFileChange change) -> change.getPath().getName()).thenComparing(byPath)
                         : selected == 2 ? Comparator.comparing(GitFileChange::getChangeKind).thenComparing(byPath)
                         : byPath);
    }

    /** The window of the scope's repository for dialogs. */
    @NotNull
    static UiContext windowOf(@NotNull ActionScope scope) {
        // A scope that is not a RepoEnvironment gets a UiContext with no window.
        return scope instanceof RepoEnvironment ? ((RepoEnvironment) scope).getUiContext() : new UiContext(null);
    }
}
