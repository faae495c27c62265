/*
 * Keeps the full list of changes and the current selection, and runs each selection listener
 * synchronously whenever the selection is replaced. setChanges replaces the list and keeps only
 * those selected changes that are still present, so the listeners run after every setChanges, even
 * when the selection stays the same. select and getSelection are shorthands for working with a
 * single selection.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The changed files a diff pane can show and which of them are selected (filled by the file list). */
public final class ChangeList {
    private final List<FileChange> changes = new ArrayList<>();
    private final List<FileChange> selected = new ArrayList<>();
    /**
     * Copy-on-write, so a listener may add listeners while the list is being run without a
     * ConcurrentModificationException.
     */
    private final List<Runnable> selectionListeners = new CopyOnWriteArrayList<>();

    public void setChanges(@NotNull List<FileChange> changes) {
        this.changes.clear();
        this.changes.addAll(changes);
        List<FileChange> stillSelected = new ArrayList<>(selected);
        // Retention uses equals against the new list: e.g. with {a,b} selected and new changes
        // {b,c}, only {b} stays selected.
        stillSelected.retainAll(changes);
        setSelectedChanges(stillSelected);
    }

    public void setSelectedChanges(@NotNull List<FileChange> selection) {
        selected.clear();
        selected.addAll(selection);
        for (Runnable listener : selectionListeners) {
            listener.run();
        }
    }

    public void select(@NotNull FileChange change) {
        setSelectedChanges(Collections.singletonList(change));
    }

    @NotNull
    public List<FileChange> getAllChanges() {
        return Collections.unmodifiableList(changes);
    }

    @NotNull
    public List<FileChange> getSelectedChanges() {
        return Collections.unmodifiableList(selected);
    }

    /** The one selected change; none when zero or several are selected. */
    @Nullable
    public FileChange getSelection() {
        return selected.size() == 1 ? selected.get(0) : null;
    }

    public void addSelectionListener(@NotNull Runnable listener) {
        selectionListeners.add(listener);
    }
}
