package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class RemoveCommitAction extends TableAction {
    final TableView table;
    final RebaseInteractivePage owner;

    RemoveCommitAction(final RebaseInteractivePage owner, final TableSelection tableSelection, final TableView table) {
        super(tableSelection);
        this.owner = owner;
        this.table = table;
    }

    @Override
    protected boolean isEnabled(@NotNull final TableSelection tableSelection) {
        if (!super.isEnabled(tableSelection)) {
            return false;
        }
        final int index = tableSelection.getIndex();
        // A selection index of 0 disables the action.
        return index > 0 && index < this.owner.todoList.size();
    }

    protected void removeSelected(@NotNull final TableSelection tableSelection) {
        final List items = tableSelection.getItems();
        final int size = items.size();
        if (size < 1) {
            return;
        }
        // A multi-row selection gets an empty commit list and so always takes the plural wording;
        // one item carrying two commits reads 'the selected 1 commits'.
        final RebaseTodoItem rebaseTodoItem = (size == 1) ? (RebaseTodoItem) items.get(0) : null;
        final List commits = (rebaseTodoItem != null) ? rebaseTodoItem.getCommits() : Collections.emptyList();
        String subject;
        String s;
        if (commits.size() == 1) {
            subject = "commit " + RevisionLabels.of((CommitId) commits.get(0));
            s = "the commit";
        }
        else {
            subject = size + " commits";
            s = "them";
        }
        // Removal itself happens in RemoveCommitsTask, attached as the dialog's action together
        // with the selected items and their count.
        new ConfirmDialog("sgRebaseInteractiveRemoveCommit", "Remove Commit", "Do you want to remove the selected " + subject + "?", "It might become hard or impossible to recover " + s + " again.", ButtonLabels.defaultText(), true, this.owner.getUi()).setAction(new RemoveCommitsTask(this, items, size));
    }

    @Override
    protected void perform(@NotNull final Object o) {
        this.removeSelected((TableSelection)o);
    }

    @Override
    protected boolean isEnabled(@NotNull final Object o) {
        return this.isEnabled((TableSelection)o);
    }
}
