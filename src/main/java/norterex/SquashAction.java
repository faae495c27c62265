package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Squashes the selected rows of the rebase list into one (a single selected row with the next older one); the result
 * keeps the message of the oldest commit.
 */
final class SquashAction extends TableAction {
    @NotNull
    private final RebaseInteractivePage owner;
    @NotNull
    private final TableView table;

    SquashAction(@NotNull RebaseInteractivePage owner, @NotNull TableSelection selection, @NotNull TableView table) {
        super(selection);
        this.owner = owner;
        this.table = table;
    }

    @Override
    protected boolean isEnabled(@NotNull Object selection) {
        TableSelection tableSelection = (TableSelection)selection;
        int count = tableSelection.getItems().size();
        return count > 1 || count == 1 && tableSelection.getIndex() < owner.todoList.size() - 1;
    }

    @Override
    protected void perform(@NotNull Object selection) {
        TableSelection tableSelection = (TableSelection)selection;
        List<RebaseTodoItem> items = new ArrayList<>(tableSelection.getItems());
        if (items.size() == 1) {
            int index = tableSelection.getIndex();
            if (index < 0 || index >= owner.todoList.size() - 1) {
                return;
            }
            items.add(owner.todoList.get(index + 1));
        }
        RebaseTodoItem squashed = squash(owner.todoList, items, true);
        owner.updateAutoSquashable(table);
        table.refresh();
        table.setSelected(Collections.singletonList(squashed), Collections.singletonList(squashed));
    }

    /**
     * Replaces {@code items} of {@code rows} (newest first) by one item made of them, at the place of the newest of
     * them ({@code atTop}) or of the oldest; returns the new item.
     */
    @NotNull
    static RebaseTodoItem squash(@NotNull TodoList rows, @NotNull List<RebaseTodoItem> items, boolean atTop) {
        List<RebaseTodoItem> oldestFirst = new ArrayList<>(items);
        oldestFirst.sort(Comparator.comparingInt((RebaseTodoItem item) -> rows.indexOf(item)).reversed());
        RebaseTodoItem oldest = oldestFirst.get(0);
        RebaseTodoItem squashed = new RebaseTodoItem(oldestFirst, oldest.getCommitId());
        int index = atTop ? rows.indexOf(oldestFirst.get(oldestFirst.size() - 1)) : rows.indexOf(oldest);
        rows.set(index, squashed);
        rows.removeAll(items);
        return squashed;
    }

    /**
     * Squashes the rows whose messages squash together ({@link Constants2#keyOf}): all of a kind into the newest
     * ({@code atTop}) or the oldest of them, or with {@code neighboring} only runs of adjacent rows. Tells the user when
     * there is nothing to squash.
     */
    static void autoSquash(@NotNull RebaseInteractivePage owner, @NotNull TableView table, boolean neighboring, boolean atTop) {
        List<List<RebaseTodoItem>> groups = new ArrayList<>();
        java.util.Map<String, List<RebaseTodoItem>> byKey = new java.util.LinkedHashMap<>();
        String previousKey = null;
        for (RebaseTodoItem item : owner.todoList) {
            String key = Constants2.keyOf(item.getMessage());
            if (neighboring) {
                if (!key.equals(previousKey)) {
                    groups.add(new ArrayList<>());
                }
                groups.get(groups.size() - 1).add(item);
            }
            else {
                byKey.computeIfAbsent(key, k -> new ArrayList<>()).add(item);
            }
            previousKey = key;
        }
        groups.addAll(byKey.values());
        List<RebaseTodoItem> squashed = new ArrayList<>();
        for (List<RebaseTodoItem> group : groups) {
            if (group.size() > 1) {
                squashed.add(squash(owner.todoList, group, atTop));
            }
        }
        if (squashed.isEmpty()) {
            MessageDialog.createWarning("sgRebaseInteractiveNoAutomaticSquashableCommitsFound", owner.getLabels(), "No automatic squashable commits found.",
                                        "Auto-Squash searches for commits with identical messages and amend-commits them.", false, owner.getUi()).show(DialogCallback.NONE);
            return;
        }
        owner.updateAutoSquashable(table);
        table.refresh();
        table.setSelected(squashed, squashed);
    }
}
