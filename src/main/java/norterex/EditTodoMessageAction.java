/*
 * Table action on the interactive-rebase list. With exactly one row selected, it opens a message
 * editor prefilled with that row's message. On OK it stores the new text, has the page update
 * auto-squash state, and refreshes the table.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Edits the message the selected row of the rebase list gets. */
final class EditTodoMessageAction extends TableAction {
    @NotNull
    private final RebaseInteractivePage owner;
    @NotNull
    private final TableView table;

    EditTodoMessageAction(@NotNull RebaseInteractivePage owner, @NotNull TableSelection selection, @NotNull TableView table) {
        super(selection);
        this.owner = owner;
        this.table = table;
    }

    @Override
    protected boolean isEnabled(@NotNull Object selection) {
        return ((TableSelection)selection).getItems().size() == 1;
    }

    @Override
    protected void perform(@NotNull Object selection) {
        List items = ((TableSelection)selection).getItems();
        // Repeats the isEnabled rule, so a call with zero or several rows does nothing.
        if (items.size() != 1) {
            return;
        }
        RebaseTodoItem item = (RebaseTodoItem)items.get(0);
        MessageEditor editor = owner.createMessageEditor("Edit Message", "Enter the new message of " + RevisionLabels.of(item.getCommitId()) + ".",
                                                         null, item.getMessage());
        if (editor.open() == OptionPage.OK) {
            item.setMessage(editor.getText());
            // Runs after setMessage because the new message may change which rows count as
            // auto-squashable; the refresh then shows both changes.
            owner.updateAutoSquashable(table);
            table.refresh();
        }
    }
}
