/*
 * Wires SWT drag and drop onto the Log's commit table, with the work done by a
 * LogDragAndDropHandler that is built anew for each event. On drag start the handler turns the
 * pressed row and cell into the nodes kept in the dragged field. The drop target reads that field
 * to ask the handler whether the hovered row accepts them, and on drop to open the handler's drop
 * menu. Rows are found with rows.get(table.indexOf(item)), so the rows list must stay in the
 * table's order.
 */
package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Drag and drop of rows (and their refs) in the Log's commit table: a drop offers the first commit's drop menu,
 * from {@link LogDragAndDropHandler} and {@link DropHandler}. A row's cells hold its refs (local branches last, so that a drop
 * on a row with a branch targets that branch).
 */
final class LogDragSupport {
    @NotNull
    private final Table table;
    @NotNull
    private final List<GraphNode2> rows;
    @NotNull
    private final LogWindow scope;
    @NotNull
    private final RepoEnvironment environment;
    @NotNull
    private final RepoKey repository;
    /**
     * Shared by the source and target listeners; each handler call gets a copy of it rather than
     * the field's own list.
     */
    private List<GraphNode2> dragged = List.of();

    LogDragSupport(@NotNull Table table, @NotNull List<GraphNode2> rows, @NotNull LogWindow scope, @NotNull RepoEnvironment environment, @NotNull RepoKey repository) {
        this.table = table;
        this.rows = rows;
        this.scope = scope;
        this.environment = environment;
        this.repository = repository;
        // Only text is transferred, and the payload is a fixed marker; the nodes themselves travel
        // through the dragged field.
        final Transfer[] transfers = {TextTransfer.getInstance()};
        final DragSource source = new DragSource(table, DND.DROP_MOVE | DND.DROP_COPY);
        source.setTransfer(transfers);
        source.addDragListener(new DragSourceAdapter() {
            @Override
            public void dragStart(DragSourceEvent event) {
                final TableItem item = table.getItem(new Point(event.x, event.y));
                final LogDragAndDropHandler handler = handler();
                // With no row under the pointer, or no handler because the window's context is not
                // a SelectionModel, nothing is dragged, and doit false then cancels the drag.
                dragged = item == null || handler == null ? List.of() : drag(handler, rows.get(table.indexOf(item)), column(item, event.x));
                event.doit = !dragged.isEmpty();
            }

            @Override
            public void dragSetData(DragSourceEvent event) {
                event.data = "log";
            }

            @Override
            public void dragFinished(DragSourceEvent event) {
                dragged = List.of(); // text dropped from elsewhere drags no rows
            }
        });
        final DropTarget target = new DropTarget(table, DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_DEFAULT);
        target.setTransfer(transfers);
        target.addDropListener(new DropTargetAdapter() {
            @Override
            public void dragOver(DropTargetEvent event) {
                final LogDragAndDropHandler handler = handler();
                final GraphNode2 node = event.item instanceof TableItem item ? rows.get(table.indexOf(item)) : null;
                final boolean copy = event.detail == DND.DROP_COPY;
                // A drop is offered only on a row that canDropOn accepts; a copy gesture stays a
                // copy, any other detail becomes a move, and DROP_NONE shows the drop as refused.
                event.detail = node != null && handler != null && handler.canDropOn(new ArrayList<>(dragged), refs(node), node, copy)
                               ? (copy ? DND.DROP_COPY : DND.DROP_MOVE) : DND.DROP_NONE;
            }

            @Override
            public void drop(DropTargetEvent event) {
                if (event.item instanceof TableItem item) {
                    LogDragSupport.this.drop(rows.get(table.indexOf(item)), event.detail == DND.DROP_COPY);
                }
            }
        });
    }

    /** What dragging {@code node} by the cell {@code column} drags: its refs, and the commit. */
    @NotNull
    List<GraphNode2> drag(@NotNull LogDragAndDropHandler handler, @NotNull GraphNode2 node, int column) {
        // Gives the node a layout whose cells are its refs, in the order refs returns them, so the
        // handler sees the row's refs as its cells when it reads the column.
        node.setLayout(position -> {
            final List<ColumnItem> items = new ArrayList<>();
            refs(node).forEach(ref -> items.add(() -> ref));
            return items;
        });
        final List<GraphNode2> nodes = new ArrayList<>();
        // Each draggable object the handler returns is unwrapped to its node.
        for (Object item : handler.createDraggableObjects(node, column)) {
            nodes.add(((DraggedItem) item).getNode());
        }
        return nodes;
    }

    /** Drops what was dragged on {@code target}: shows the drop menu; the Log is read again after the job of the operation chosen. */
    void drop(@NotNull GraphNode2 target, boolean copy) {
        final LogDragAndDropHandler handler = handler();
        if (handler == null) {
            return;
        }
        final Display display = table.getDisplay();
        // The filter unregisters itself on the first menu item selected, so only one refresh is
        // scheduled per drop; the queued job refreshes the Log window.
        display.addFilter(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                if (event.widget instanceof MenuItem) { // before the item runs the operation, which queues its job
                    display.removeFilter(SWT.Selection, this);
                    display.asyncExec(() -> environment.getGitContext().run((factory, result, cancel, ui) -> context -> scope.refresh()));
                }
            }
        });
        handler.dropOn(new ArrayList<>(dragged), refs(target), target, copy);
    }

    /** The refs painted in the node's row: "HEAD" on the checked-out commit, then {@link RefItem}s, local branches last. */
    @NotNull
    List<Object> refs(@NotNull GraphNode2 node) {
        final List<Object> refs = new ArrayList<>();
        // HEAD is added only when the context is a SelectionModel and the row's commit equals that
        // model's head commit.
        if (scope.getContext() instanceof SelectionModel selection && node.getCommitId() != null
            && node.getCommitId().equals(selection.getContext(false).getHeadCommit())) {
            refs.add("HEAD");
        }
        final List<BranchName> names = new ArrayList<>();
        for (Object head : node.getBranches()) {
            names.add(((BranchHead) head).getBranchName());
        }
        // Sorting by isLocal puts false before true, so other refs come first and local branches
        // last; the sort is stable, so each group keeps its order. Names for which isHead holds
        // are then left out.
        names.sort(Comparator.comparing(BranchName::isLocal));
        names.stream().filter(name -> !name.isHead()).forEach(name -> refs.add(new RefItem(name, null)));
        return refs;
    }

    @Nullable
    private LogDragAndDropHandler handler() {
        // Returning null here turns dragging and dropping off for windows whose context is not a
        // SelectionModel.
        if (!(scope.getContext() instanceof SelectionModel selection)) {
            return null;
        }
        // Whatever the view, the access reports the root directory and this support's repository.
        final RepositoryAccess access = new RepositoryAccess() {
            @Override
            public Range getDirectory(boolean innermost) {
                return Range.ROOT;
            }

            @Override
            public RepoKey findRepository(@NotNull GitFlowContext view) {
                return repository;
            }
        };
        return new LogDragAndDropHandler(selection, access, environment.getStore(), () -> false, new CommitHelper(environment),
                                         new DropHandler(table, environment, () -> false, environment.getRefs()));
    }

    /**
     * Tests x against each cell's bounds at that cell's own y, so only the horizontal position
     * counts; past the last column it falls back to column 0.
     */
    private static int column(@NotNull TableItem item, int x) {
        for (int i = 0; i < item.getParent().getColumnCount(); i++) {
            if (item.getBounds(i).contains(x, item.getBounds(i).y)) {
                return i;
            }
        }
        return 0;
    }
}
