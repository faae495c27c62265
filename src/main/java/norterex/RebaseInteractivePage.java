package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RebaseInteractivePage extends ConfigDialogBase {
    static final CommitLabeler COMMIT_LABEL;
    /**
     * Rows currently highlighted; the field is final and the row marker in createControl reads
     * this same set, so updateAutoSquashable replaces its contents in place.
     */
    private final Set autoSquashable;
    final FileRoot parent;
    private final RebaseSettings repo;
    private final CommitContext settings;
    /**
     * Rows in reverse of the incoming order; the same instance is passed to the table, the list
     * model, both move actions and RebaseTodoSync, so their edits land here.
     */
    final TodoList todoList;

    public RebaseInteractivePage(@NotNull final List list, @Nullable final FileRoot parent, @NotNull final RebaseSettings repo, @NotNull final CommitContext settings, final boolean hasMerges, @NotNull final UiContext ui) {
        super(2160, "sgRebaseInteractive", "Rewrite History", "Reorder or squash commits according to your needs.", AbstractImageProvider.getIcon(), ui);
        this.autoSquashable = new HashSet();
        this.parent = parent;
        this.repo = repo;
        this.settings = settings;
        this.todoList = new TodoList();
        // Entries without startsRow are folded into the preceding row. Example: entries A
        // (startsRow), B (not), C (startsRow) give [A+B, C], where A+B is a composite item
        // carrying A's commit id; a further non-starting D after A+B would wrap that composite
        // again together with D.
        for (final TodoEntry entry : (List<TodoEntry>) list) {
            final RebaseTodoItem item = new RebaseTodoItem(entry);
            if (entry.startsRow) {
                this.todoList.add(item);
            }
            else if (this.todoList.isEmpty()) {
                this.todoList.add(item);
            }
            else {
                final RebaseTodoItem previous = (RebaseTodoItem) this.todoList.remove(this.todoList.size() - 1);
                this.todoList.add(new RebaseTodoItem(Arrays.asList(previous, item), previous.getCommitId()));
            }
        }
        // After this the last incoming row comes first, so [A+B, C] is shown as [C, A+B]; getTodo
        // undoes the reversal.
        Collections.reverse(this.todoList);
        // Null computes the set without a table refresh, since no table exists yet; the note below
        // depends on this result.
        this.updateAutoSquashable(null);
        // The merge warning takes precedence: when both conditions hold, only the warning is
        // shown.
        if (hasMerges) {
            this.warn("The commits to rebase contains merges. They will be flattened (replaced by normal commits)!");
        }
        else if (this.autoSquashable.size() > 0) {
            this.note("To squash (colored) commits with similar message, use Auto-Squash button or set low-level property git.rebaseInteractive.autoSquash.");
        }
        this.setSubtitle(Labels.get());
        this.getHeaderPanel().setTitle("Rebase");
        // The same layout key is read again for the table layout in createControl.
        this.restoreLayout("rebase.interactive", 600, repo.getStore());
    }

    @NotNull
    @Override
    protected Control createControl(@NotNull final Composite composite) {
        final Composite comp = LayoutUtil.createComposite(composite);
        final TableView tableView = new TableView(false, comp);
        // Rows in autoSquashable get the highlight marker; all other rows get none.
        final RowMarker marker = element -> this.autoSquashable.contains((RebaseTodoItem)element) ? Markers.HIGHLIGHT : null;
        tableView.setRowMarker(marker);
        tableView.addColumn(new MessageColumn(this, "Message"));
        tableView.addColumn(new IdColumn(this, "IDs"));
        tableView.setSizes(3, 500);
        tableView.setLayout(this.repo.getProperties().getLayout("rebase.interactive"));
        TableSetup.install(tableView, new SelectionHandler(this, true), true);
        tableView.setItems(this.todoList);
        tableView.build();
        final ListModel listModel = new ListModel(tableView);
        listModel.setItems(this.todoList);
        final TableSelection selection = TableSelection.from(listModel);
        final MoveUpAction moveUp = new MoveUpAction(this.todoList, selection, tableView);
        final MoveDownAction moveDown = new MoveDownAction(this.todoList, selection, tableView);
        final ActionBase editMessage = this.editMessageAction(selection, tableView);
        final ActionBase squash = this.squashAction(selection, tableView);
        final ActionBase remove = this.removeAction(selection, tableView);
        tableView.addAction(editMessage);
        tableView.addAction(squash);
        tableView.addAction(moveUp);
        tableView.addAction(moveDown);
        tableView.addAction(remove);
        // Edit Message also runs as the table's default action.
        tableView.setDefaultAction(editMessage);
        tableView.finish();
        // The listener receives every action created above.
        tableView.addListener(new SelectionChangeListener(this, editMessage, squash, moveUp, moveDown, remove));
        tableView.setFlags(TextFlags.DEFAULT);
        final RebaseTodoSync rebaseTodoSync = new RebaseTodoSync(tableView, this.todoList, this.getUi());
        TableUtil.install(tableView, 2, rebaseTodoSync);
        TableBinder.bind(tableView, rebaseTodoSync);
        final Button editButton = ButtonFactory.create(editMessage, comp);
        final Button squashButton = ButtonFactory.create(squash, comp);
        final Button moveUpButton = ButtonFactory.create(moveUp, comp);
        final Button moveDownButton = ButtonFactory.create(moveDown, comp);
        final Button removeButton = ButtonFactory.create(remove, comp);
        // Auto-Squash is a menu button rather than an action, so it has no shortcut and is not
        // passed to the selection listener.
        final Button autoSquashButton = this.createAutoSquashButton(comp, tableView);
        this.buttons.add(editButton);
        this.buttons.add(squashButton);
        this.buttons.add(autoSquashButton);
        this.buttons.add(moveUpButton);
        this.buttons.add(moveDownButton);
        this.buttons.add(removeButton);
        final GridLayoutBuilder layout = GridLayoutBuilder.create(comp);
        layout.reset();
        layout.newRow();
        layout.beginGroup();
        layout.add(editButton, layout.currentColumn(), 2);
        layout.endGroup();
        layout.add(squashButton, layout.currentColumn(), 2);
        layout.endRow();
        layout.add(moveUpButton, layout.currentColumn(), 2);
        layout.endGroup();
        layout.add(moveDownButton, layout.currentColumn(), 2);
        layout.endRow();
        layout.add(removeButton, layout.currentColumn(), 2);
        layout.endRow();
        layout.add(autoSquashButton, layout.currentColumn(), 2);
        layout.endRow();
        // The table is added after all button rows, with a span computed from the grid's column
        // count plus one.
        layout.add(tableView.getControl(), 0, 0, layout.columnCount() + 1, 1);
        return comp;
    }

    @Override
    protected void createButtons(@NotNull final DialogButtons dialogButtons) {
        super.createButtons(dialogButtons);
        // The dialog's default button, passed through Check.require, joins the same list as the
        // page's own buttons.
        this.buttons.add(Check.require(this.getDefaultButton()));
    }

    @NotNull
    public List getTodo() {
        final ArrayList<Object> list = new ArrayList<>(this.todoList);
        Collections.reverse(list);
        return list;
    }

    private ActionBase editMessageAction(final TableSelection model, final TableView table) {
        final TableAction tableAction = new EditTodoMessageAction(this, model, table);
        tableAction.setTitle(ButtonLabels.of("Edit Message"));
        tableAction.setShortcut(Shortcut.of(0, 16777227));
        tableAction.register();
        return tableAction;
    }

    private ActionBase squashAction(final TableSelection model, final TableView table) {
        final TableAction tableAction = new SquashAction(this, model, table);
        tableAction.setTitle(ButtonLabels.of("Squash"));
        tableAction.setShortcut(Shortcut.of(Keys.CTRL, 74));
        tableAction.register();
        return tableAction;
    }

    /**
     * Each of the three menu entries gets the page and the table.
     */
    private Button createAutoSquashButton(final Composite composite, final TableView table) {
        final MenuButton menuButton = new MenuButton("Auto-Squash");
        final Menu2 menu = new Menu2(false, composite.getShell());
        menu.add(this.selectTopCommit(table));
        menu.add(this.selectNeighboring(table));
        menu.add(this.selectBottom(table));
        menuButton.setMenu(menu.getMenu());
        return menuButton.create(composite);
    }

    private ActionBase selectTopCommit(final TableView table) {
        return new SelectTopAction(this, "To Top Commit", table);
    }

    private ActionBase selectNeighboring(final TableView table) {
        return new SelectNeighboringAction(this, "Neighboring Commits", table);
    }

    private ActionBase selectBottom(final TableView table) {
        return new SelectBottomAction(this, "To Bottom Commit", table);
    }

    private void applyAutoSquash(final List list, final TableView table) {
        if (list.isEmpty()) {
            MessageDialog.createWarning("sgRebaseInteractiveNoAutomaticSquashableCommitsFound", this.getLabels(), "No automatic squashable commits found.", "Auto-Squash searches for commits with identical messages and amend-commits them.", false, this.getUi()).show(DialogCallback.NONE);
            return;
        }
        table.setSelected(list, list);
    }

    private ActionBase removeAction(final TableSelection model, final TableView table) {
        final TableAction tableAction = new RemoveCommitAction(this, model, table);
        tableAction.setTitle(ButtonLabels.of(ButtonLabels.defaultText()));
        tableAction.setShortcut(Shortcut.of(0, Keys.DEL));
        tableAction.register();
        return tableAction;
    }

    @NotNull
    MessageEditor createMessageEditor(final String s, final String s2, final String s3, final String s4) {
        final MenuItemBase emptyCommitMenu = CommitMenus.createEmptyCommitMenu("New Message", null, this.settings, this.getUi());
        return new MessageEditor(s, emptyCommitMenu, s2, s3, s4, this.repo.getStore(), this.getUi());
    }

    // Marks every item whose key is shared with at least one other item.
    final void updateAutoSquashable(@Nullable final TableView table) {
        // Example: if keyOf yields the same key for the messages of rows X and Y but a different
        // one for Z, the groups are {X, Y} and {Z}, and only X and Y are marked.
        final HashMap<Object, List<RebaseTodoItem>> hashMap = new HashMap<Object, List<RebaseTodoItem>>();
        for (final RebaseTodoItem rebaseTodoItem : (Iterable<RebaseTodoItem>) this.todoList) {
            hashMap.computeIfAbsent(Constants2.keyOf(rebaseTodoItem.getMessage()), s -> new ArrayList()).add(rebaseTodoItem);
        }
        final HashSet<RebaseTodoItem> set = new HashSet<RebaseTodoItem>();
        for (final Map.Entry<Object, List<RebaseTodoItem>> entry : hashMap.entrySet()) {
            final List<RebaseTodoItem> list = entry.getValue();
            if (list.size() > 1) {
                set.addAll(list);
            }
        }
        // An unchanged set skips both the replace and the table refresh.
        if (this.autoSquashable.equals(set)) {
            return;
        }
        CollectionUtil.replace(this.autoSquashable, set);
        // Without a table, as in the constructor call, only the set is updated.
        if (table == null) {
            return;
        }
        table.refresh();
    }

    private static String commitLabel(final CommitId commitId) {
        return RevisionLabels.of(commitId);
    }

    static {
        // Exposes commitLabel as a CommitLabeler, casting its argument to CommitId.
        COMMIT_LABEL = commitId -> commitLabel((CommitId) commitId);
    }
}
