package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Mercurial repository in a window (the main window's Files area, or the Log window): its branches, tags and bookmarks
 * ({@link BranchList}) beside its Log, the graph that {@link LogGraphBuilder} builds from the heads, in the columns of
 * {@link HgLogView} plus the graph and the message.
 */
public final class HgRepositoryView {
    private static final String[] HEADERS = {"SHA", "Branch", "Revision", null, "Author", "Date"};

    private final Path root;
    private final UiContext ui;
    final Tree refs;
    final Table log;
    private final List<Object> columns;
    private List<GraphNode> nodes = List.of();
    private String[] graph = {};
    private Map<Integer, String> messages = Map.of();

    public HgRepositoryView(@NotNull Composite parent, @NotNull Path root, @NotNull CommitSource source) {
        this.root = root;
        ui = new UiContext(parent.getShell());
        final SashForm sash = new SashForm(parent, SWT.HORIZONTAL);
        refs = new Tree(sash, SWT.BORDER);
        log = new Table(sash, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
        log.setHeaderVisible(true);
        sash.setWeights(1, 3);
        final HgLogView view = new HgLogView(source, source.getSettings());
        columns = view.createColumns(new ColumnDefs(List.of()), true);
        // the view's column menu (Columns, Author) on the table; a change shows the rows again
        final Menu2 menu = new Menu2(false, parent.getShell());
        view.buildColumnMenu(menu);
        log.setMenu(menu.getMenu());
        view.addListener(() -> log.getDisplay().asyncExec(this::showLog));
        refresh();
    }

    /** Loads the refs and the Log again, in the background. */
    public void refresh() {
        final Display display = log.getDisplay();
        final Thread thread = new Thread(() -> {
            try {
                final RepoGraph graph = new RepoGraph(root);
                final BranchList branches = BranchList.load(graph.getRunner());
                final Set<CommitId> heads = new LinkedHashSet<>();
                for (Object branch : branches.getBranches()) {
                    for (Object head : ((BranchInfo) branch).getHeads()) {
                        heads.add(((BranchHead) head).getCommitId());
                    }
                }
                final CommitId current = graph.getHeadRef();
                if (current != null) {
                    heads.add(current);
                }
                final GraphResult result = heads.isEmpty() ? null
                        : LogGraphBuilder.build(new RepoKey(root), Range.ROOT, current, new CommitSelection(heads, null), CommitGraph::createEmpty, null,
                                                LimitPolicy.UNLIMITED, graph, true, (count, partial) -> false, CommandResult.NONE, CancelFlag.NONE);
                final Map<Integer, String> messages = new HashMap<>();
                for (String line : graph.getRunner().run(List.of("log", "--template", "{rev}\\t{desc|firstline}\\n", "--config", "defaults.log="), "log").split("\n")) {
                    final int tab = line.indexOf('\t');
                    if (tab > 0) {
                        messages.put(Integer.parseInt(line.substring(0, tab)), line.substring(tab + 1));
                    }
                }
                display.asyncExec(() -> show(branches, result != null ? result.getNodes() : List.of(), current, messages));
            }
            catch (GitException2 | RuntimeException ex) {
                display.asyncExec(() -> MessageBox.showError("dgHgLogFailed", "Log", "Could not load the Mercurial repository " + root + ".",
                                                             ex.getMessage(), false, ui));
            }
        }, "Mercurial log");
        thread.setDaemon(true);
        thread.start();
    }

    private void addHeader(@NotNull String text) {
        final org.eclipse.swt.widgets.TableColumn column = new org.eclipse.swt.widgets.TableColumn(log, SWT.LEFT);
        column.setText(text);
        column.setWidth("Message".equals(text) ? 300 : 100);
    }

    private void show(@NotNull BranchList branches, @NotNull List<GraphNode> nodes, @Nullable CommitId current, @NotNull Map<Integer, String> messages) {
        if (log.isDisposed()) {
            return;
        }
        refs.removeAll();
        final TreeItem branchItems = item(null, "Branches");
        for (Object element : branches.getBranches()) {
            final BranchInfo branch = (BranchInfo) element;
            item(branchItems, branch.getName().getName() + (branch.getName().equals(BranchList.getCurrentBranch(branches)) ? " (current)" : "")
                              + (Boolean.TRUE.equals(branch.isClosed()) ? " (closed)" : "") + (Boolean.TRUE.equals(branch.isInactive()) ? " (inactive)" : ""));
        }
        final TreeItem tagItems = item(null, "Tags");
        for (Object element : branches.getTags()) {
            final CommandRequest tag = (CommandRequest) element;
            item(tagItems, tag.getName().getName() + (tag.isLocal() ? " (local)" : ""));
        }
        final TreeItem bookmarkItems = item(null, "Bookmarks");
        for (Object element : branches.getBookmarks()) {
            final BookmarkInfo bookmark = (BookmarkInfo) element;
            item(bookmarkItems, bookmark.getName().getName() + (bookmark.getName().equals(branches.getActiveBookmark()) ? " (active)" : ""));
        }
        for (TreeItem item : refs.getItems()) {
            item.setExpanded(true);
        }
        this.nodes = nodes;
        this.messages = messages;
        graph = lanes(nodes, current);
        showLog();
    }

    /** The rows in the visible columns. */
    private void showLog() {
        if (log.isDisposed()) {
            return;
        }
        log.removeAll();
        for (org.eclipse.swt.widgets.TableColumn column : log.getColumns()) {
            column.dispose();
        }
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i) instanceof ColumnDefs) {
                addHeader("Graph");
                addHeader("Message");
            }
            else if (((TableColumn) columns.get(i)).isVisible()) {
                addHeader(HEADERS[i]);
            }
        }
        for (int row = 0; row < nodes.size(); row++) {
            final LogEntry entry = nodes.get(row).getEntry();
            final PersonInfo info = entry != null ? entry.getInfo() : null;
            final CommitCell cell = () -> info;
            final List<String> texts = new ArrayList<>();
            for (Object column : columns) {
                if (column instanceof ColumnDefs) {
                    texts.add(graph[row]);
                    texts.add(info != null ? messages.getOrDefault(info.getNumber(), "") : String.valueOf(nodes.get(row).getLabel()));
                }
                else if (((TableColumn) column).isVisible()) {
                    final StringBuilder text = new StringBuilder();
                    if (info != null) {
                        ((TableColumn) column).appendText(cell, text);
                    }
                    texts.add(text.toString());
                }
            }
            new TableItem(log, SWT.NONE).setText(texts.toArray(new String[0]));
        }
    }

    @NotNull
    private TreeItem item(@Nullable TreeItem parent, @NotNull String text) {
        final TreeItem item = parent != null ? new TreeItem(parent, SWT.NONE) : new TreeItem(refs, SWT.NONE);
        item.setText(text);
        return item;
    }

    /** The graph column as text: a lane per line of descent, "o" (or "@" for the working directory's parent) for the row's node, "|" for the others. */
    @NotNull
    static String[] lanes(@NotNull List<GraphNode> nodes, @Nullable CommitId current) {
        final List<GraphNode> lanes = new ArrayList<>();
        final String[] rows = new String[nodes.size()];
        for (int row = 0; row < nodes.size(); row++) {
            final GraphNode node = nodes.get(row);
            int lane = lanes.indexOf(node);
            if (lane < 0) {
                lane = free(lanes);
            }
            for (int i = 0; i < lanes.size(); i++) {
                if (i != lane && lanes.get(i) == node) {
                    lanes.set(i, null);
                }
            }
            final StringBuilder text = new StringBuilder();
            for (int i = 0; i < lanes.size(); i++) {
                text.append(i == lane ? (current != null && current.equals(node.getCommitId()) ? '@' : 'o') : lanes.get(i) != null ? '|' : ' ').append(' ');
            }
            rows[row] = text.toString().stripTrailing();
            final List<GraphNode> parents = node.getParents();
            lanes.set(lane, parents.isEmpty() ? null : parents.get(0));
            for (GraphNode parent : parents.subList(Math.min(1, parents.size()), parents.size())) {
                if (!lanes.contains(parent)) {
                    lanes.set(free(lanes), parent);
                }
            }
        }
        return rows;
    }

    private static int free(@NotNull List<GraphNode> lanes) {
        final int free = lanes.indexOf(null);
        if (free >= 0) {
            return free;
        }
        lanes.add(null);
        return lanes.size() - 1;
    }
}
