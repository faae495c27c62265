/*
 * Holds the full list of changes it was given and shows in the wrapped table only those whose path
 * contains the filter text. setChanges and setFilter both rebuild the shown list from the full
 * list. So a filter stays in effect across refreshes, and hidden changes come back when the filter
 * is cleared. Item and selection queries go to the table and see only shown files, while
 * getResources covers every change given.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Function;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** One table of the Git Files view: the changed files it is given, narrowed by a filter on their paths. */
final class GitFilesTable {
    /**
     * Orders changes by their path string.
     */
    static final Comparator<GitFileChange> COMPARATOR = Comparator.comparing(change -> change.getPath().getPath());

    private final ColumnTable<GitFileChange> table;
    /**
     * The full, unfiltered list. setChanges replaces it with a copy, so later edits to the
     * caller's list do not affect it.
     */
    private List<GitFileChange> changes = new ArrayList<>();
    @Nullable
    private String filter;

    GitFilesTable(@NotNull ColumnTable<GitFileChange> table) {
        this.table = table;
    }

    @NotNull
    Control getControl() {
        return table.getControl();
    }

    boolean isEnabled() {
        return getControl().isEnabled();
    }

    boolean isFocused() {
        return getControl().isFocusControl();
    }

    void setFocus() {
        getControl().setFocus();
    }

    void setLabelProvider(@Nullable Function<? super GitFileChange, String> labelProvider) {
        table.setLabelProvider(labelProvider);
    }

    void addTableListener(@NotNull TableListener listener) {
        table.addTableListener(listener);
    }

    void addAction(@NotNull ActionBase action) {
        table.addAction(action);
    }

    /** The files shown (those matching the filter). */
    @NotNull
    List<GitFileChange> getItems() {
        return table.getItems();
    }

    int getItemCount() {
        return table.getItems().size();
    }

    @NotNull
    List<GitFileChange> getSelection() {
        return table.getSelection();
    }

    void setSelection(@NotNull Collection<?> selection) {
        table.setSelection(selection);
    }

    /**
     * Replaces the whole selection with this single file.
     */
    void selectChange(@NotNull GitFileChange change) {
        table.setSelection(List.of(change));
    }

    /** The paths of all files given, shown or not. */
    @NotNull
    Set<Range> getResources() {
        // Being a set, it lists the path of duplicate changes once.
        Set<Range> paths = new HashSet<>();
        for (GitFileChange change : changes) {
            paths.add(change.getPath());
        }
        return paths;
    }

    /** Shows only the files whose path contains {@code filter} (ignoring case); null or empty for all. */
    void setFilter(@Nullable String filter) {
        // Lowercasing with Locale.ROOT, here and in update, makes matching case-insensitive
        // whatever the default locale is. For example, the filter "SRC" matches "src/Main.java".
        this.filter = filter == null || filter.isEmpty() ? null : filter.toLowerCase(Locale.ROOT);
        update();
    }

    void setChanges(@NotNull List<GitFileChange> changes, @NotNull Set<GitFileChange> toCommit, boolean amend, boolean canEditAmendChange) {
        this.changes = new ArrayList<>(changes);
        update();
    }

    private void update() {
        // Keeps the order the changes were given in and replaces all of the table's items on every
        // call.
        List<GitFileChange> shown = new ArrayList<>();
        for (GitFileChange change : changes) {
            if (filter == null || change.getPath().getPath().toLowerCase(Locale.ROOT).contains(filter)) {
                shown.add(change);
            }
        }
        table.setItems(shown);
    }
}
