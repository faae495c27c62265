/*
 * Shows a Mercurial repository as a refs tree on the left and, on the right, a Log table, a
 * details text and a file table. The right-hand side is split 3:1:1. refresh gathers branch heads,
 * the working directory's parent and, for a file view, extra revisions on a daemon thread. It
 * builds the graph with LogGraphBuilder and reads first-line messages, then hands everything to
 * show on the UI thread. show fills the tree and computes the lane strings, then showLog rebuilds
 * the columns and rows from the shared nodes, graph and messages fields. Selecting a row loads its
 * details on another thread, and the file menu opens a new view of this class for one file.
 */
package norterex;

import java.nio.file.Path;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Mercurial repository in a window (the main window's Files area, or the Log window): its branches, tags and bookmarks
 * ({@link BranchList}) beside its Log, the graph that {@link LogGraphBuilder} builds from the heads, in the columns of
 * {@link HgLogView} plus the graph and the message; below it the selected revision's details ({@link CommitInfoLoader}) and
 * files ({@link FileStatus2}), whose menu shows a file's Log. With a file {@code path} the Log is that file's.
 */
public final class HgRepositoryView {
    /**
     * Header text by index into columns; showLog reads HEADERS[i] only for TableColumn entries, so
     * this order must match the list createColumns returns, and an index holding the ColumnDefs
     * entry is not read.
     */
    private static final String[] HEADERS = {"SHA", "Branch", "Revision", null, "Author", "Date"};

    private final Path root;
    /**
     * Range.ROOT for the whole repository, otherwise the file whose Log is shown; it is passed to
     * LogGraphBuilder.
     */
    private final Range path;
    private final CommitSource source;
    private final UiContext ui;
    final Tree refs;
    final Table log;
    final Text details;
    final Table files;
    /**
     * Mixes one kind of entry that stands for the Graph and Message pair with TableColumn entries
     * whose visibility the column menu can change; the list itself is fixed at construction.
     */
    private final List<Object> columns;
    /**
     * Row i of the table, graph[i] and nodes.get(i) all describe the same revision; the three are
     * replaced together in show.
     */
    private List<GraphNode> nodes = List.of();
    private String[] graph = {};
    /**
     * First lines of descriptions keyed by local revision number.
     */
    private Map<Integer, String> messages = Map.of();

    public HgRepositoryView(@NotNull Composite parent, @NotNull Path root, @NotNull CommitSource source) {
        this(parent, root, source, Range.ROOT);
    }

    public HgRepositoryView(@NotNull Composite parent, @NotNull Path root, @NotNull CommitSource source, @NotNull Range path) {
        this.root = root;
        this.path = path;
        this.source = source;
        ui = new UiContext(parent.getShell());
        final SashForm sash = new SashForm(parent, SWT.HORIZONTAL);
        refs = new Tree(sash, SWT.BORDER);
        final SashForm right = new SashForm(sash, SWT.VERTICAL);
        log = new Table(right, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
        log.setHeaderVisible(true);
        details = new Text(right, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
        files = new Table(right, SWT.BORDER | SWT.FULL_SELECTION);
        right.setWeights(3, 1, 1);
        sash.setWeights(1, 3);
        log.addListener(SWT.Selection, e -> showCommit());
        files.setMenu(new org.eclipse.swt.widgets.Menu(files));
        final MenuItem showLog = new MenuItem(files.getMenu(), SWT.PUSH);
        showLog.setText("Show Log");
        showLog.addListener(SWT.Selection, e -> showFileLog());
        final HgLogView view = new HgLogView(source, source.getSettings());
        // columns is created before the menu and the listener below, because showLog iterates over
        // it whenever either of them fires.
        columns = view.createColumns(new ColumnDefs(List.of()), true);
        // the view's column menu (Columns, Author) on the table; a change shows the rows again
        final Menu2 menu = new Menu2(false, parent.getShell());
        view.buildColumnMenu(menu);
        log.setMenu(menu.getMenu());
        // The rebuild is posted with asyncExec so it runs on the UI thread, whatever thread the
        // view notifies from.
        view.addListener(() -> log.getDisplay().asyncExec(this::showLog));
        // Called last, because show and showLog touch every widget created above.
        refresh();
    }

    /** Loads the refs and the Log again, in the background. */
    public void refresh() {
        // Captured on the UI thread, since SWT widgets may not be queried from the background
        // thread.
        final Display display = log.getDisplay();
        final Thread thread = new Thread(() -> {
            try {
                final RepoGraph graph = new RepoGraph(root);
                final BranchList branches = BranchList.load(graph.getRunner());
                // Insertion order is kept and duplicates are dropped. For example, a branch head
                // that is also the working directory's parent is added only once.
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
                // a file's Log keeps the revisions of the file's history, whichever they are
                for (String node : path.isRoot() ? new String[0] : graph.getRunner().run(List.of("log", "--template", "{node}\\n"), "log").split("\n")) {
                    heads.add(new CommitId(node));
                }
                final Config2 config = Config2.load(graph.getRunner());
                final EnabledExtensions extensions = EnabledExtensions.load(graph);
                // With no start points the builder is not called and the Log shows no rows.
                final GraphResult result = heads.isEmpty() ? null
                        : LogGraphBuilder.build(new RepoKey(root), path, current, new CommitSelection(heads, null), CommitGraph::createEmpty, null,
                                                LimitPolicy.UNLIMITED, graph, true, (count, partial) -> false, CommandResult.NONE, CancelFlag.NONE);
                final Map<Integer, String> messages = new HashMap<>();
                // The empty defaults.log setting overrides any configured default log options, so
                // each line stays "rev<TAB>first line".
                for (String line : graph.getRunner().run(List.of("log", "--template", "{rev}\\t{desc|firstline}\\n", "--config", "defaults.log="), "log").split("\n")) {
                    final int tab = line.indexOf('\t');
                    // Lines without a tab, or starting with one, are skipped. "12\tFix build" maps
                    // 12 to "Fix build". A non-numeric revision makes parseInt throw, and that
                    // ends in the error box below.
                    if (tab > 0) {
                        messages.put(Integer.parseInt(line.substring(0, tab)), line.substring(tab + 1));
                    }
                }
                // All results reach the UI thread in one posted call, so the tree and the table
                // are updated together.
                display.asyncExec(() -> show(branches, result != null ? result.getNodes() : List.of(), current, messages, config, extensions));
            }
            catch (GitException2 | RuntimeException ex) {
                display.asyncExec(() -> { // not for a closed window (its repository may be gone with it)
                    // A null shell still shows the error; only a disposed one suppresses it.
                    if (ui.getShell() == null || !ui.getShell().isDisposed()) {
                        MessageBox.showError("dgHgLogFailed", "Log", "Could not load the Mercurial repository " + root + ".", ex.getMessage(), false, ui);
                    }
                });
            }
        }, "Mercurial log");
        // A daemon thread does not keep the program running after the windows close.
        thread.setDaemon(true);
        thread.start();
    }

    private void addHeader(@NotNull String text) {
        final org.eclipse.swt.widgets.TableColumn column = new org.eclipse.swt.widgets.TableColumn(log, SWT.LEFT);
        column.setText(text);
        // The Message column starts at 300 pixels wide, every other column at 100.
        column.setWidth("Message".equals(text) ? 300 : 100);
    }

    private void show(@NotNull BranchList branches, @NotNull List<GraphNode> nodes, @Nullable CommitId current, @NotNull Map<Integer, String> messages,
                      @NotNull Config2 config, @NotNull EnabledExtensions extensions) {
        // The window may have closed while the background thread was loading.
        if (log.isDisposed()) {
            return;
        }
        refs.removeAll();
        final TreeItem branchItems = item(null, "Branches");
        for (Object element : branches.getBranches()) {
            final BranchInfo branch = (BranchInfo) element;
            // Boolean.TRUE.equals treats a null flag as false, so only an explicit true adds
            // "(closed)" or "(inactive)".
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
        // the repository's paths (hg config) and the extensions of the program's that are enabled, when there are any
        final TreeItem pathItems = config.getKeys("paths").isEmpty() ? null : item(null, "Paths");
        for (Object key : config.getKeys("paths")) {
            item(pathItems, key + " = " + config.getValue("paths", (String) key));
        }
        final TreeItem extensionItems = extensions.getExtensions().isEmpty() ? null : item(null, "Extensions");
        for (Object extension : extensions.getExtensions()) {
            item(extensionItems, ((Extension) extension).getName());
        }
        // Only the top-level groups are expanded; they are the only items with children.
        for (TreeItem item : refs.getItems()) {
            item.setExpanded(true);
        }
        this.nodes = nodes;
        this.messages = messages;
        // The lane strings are computed from the new nodes before showLog reads graph[row] for
        // them.
        graph = lanes(nodes, current);
        showLog();
    }

    /** The rows in the visible columns. */
    private void showLog() {
        if (log.isDisposed()) {
            return;
        }
        // Every column is disposed and recreated, because the column menu may have changed which
        // ones are visible.
        log.removeAll();
        for (org.eclipse.swt.widgets.TableColumn column : log.getColumns()) {
            column.dispose();
        }
        for (int i = 0; i < columns.size(); i++) {
            // The ColumnDefs entry expands into two table columns, Graph and Message, in that
            // order; the row loop below adds its texts in the same order.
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
            // A node without an entry or info still gets a row: its Graph cell and its label in
            // the Message cell, with empty cells elsewhere.
            final PersonInfo info = entry != null ? entry.getInfo() : null;
            final CommitCell cell = () -> info;
            final List<String> texts = new ArrayList<>();
            for (Object column : columns) {
                if (column instanceof ColumnDefs) {
                    texts.add(graph[row]);
                    // A revision missing from messages shows an empty message.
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

    /** The selected revision's message, author, date and parents, and its files with their states (a copy whose source is removed as a rename). */
    private void showCommit() {
        final int row = log.getSelectionIndex();
        // getSelectionIndex is -1 when nothing is selected; the bounds check also covers a table
        // that was rebuilt since.
        final LogEntry entry = row >= 0 && row < nodes.size() ? nodes.get(row).getEntry() : null;
        if (entry == null || entry.getInfo() == null) {
            return;
        }
        // The number and the date format are read here on the UI thread, before the background
        // thread starts.
        final int number = entry.getInfo().getNumber();
        final DateFormat dates = source.getDateFormatter().getDateFormat();
        final Thread thread = new Thread(() -> {
            try {
                final RepoGraph graph = new RepoGraph(root);
                final PersonInfo info = (PersonInfo) CommitInfoLoader.loadByNumbers(graph, List.of(number), graph.getTempFileFactory()).get(number);
                // The full description, not only the first line that the Log shows.
                final String message = graph.getRunner().run(List.of("log", "--rev", String.valueOf(number), "--template", "{desc}"), "log");
                final FileStatus2 status = FileStatus2.read(info.getHash(), null, true, false, graph.getRunner());
                // Each parent appears as "index:first 12 characters of its hash"; a merge lists
                // two, a root revision none.
                final String shown = message + "\n\nAuthor: " + info.getAuthor() + "\nDate: " + dates.format(info.getDate()) + "\nParents:"
                        + (info.getParent1() != null ? " " + info.getParent1Index() + ":" + info.getParent1().getHash().substring(0, 12) : "")
                        + (info.getParent2() != null ? " " + info.getParent2Index() + ":" + info.getParent2().getHash().substring(0, 12) : "");
                log.getDisplay().asyncExec(() -> {
                    // The window may have been closed while the revision was loading.
                    if (!files.isDisposed()) {
                        details.setText(shown);
                        files.removeAll();
                        for (Object file : status.getFiles()) {
                            // A copied file gets its copy target's path appended in parentheses.
                            final Range copied = status.getCopyTarget((Range) file);
                            final TableItem item = new TableItem(files, SWT.NONE);
                            item.setText(status.getStatus((Range) file) + " " + ((Range) file).getPath() + (copied != null ? " (" + copied.getPath() + ")" : ""));
                            // The Range stored here is what showFileLog reads back from the
                            // selected row.
                            item.setData(file);
                        }
                    }
                });
            }
            catch (GitException2 | RuntimeException ex) {
                log.getDisplay().asyncExec(() -> MessageBox.showError("dgHgLogFailed", "Log", "Could not load revision " + number + ".", ex.getMessage(), false, ui));
            }
        }, "Mercurial revision");
        thread.setDaemon(true);
        thread.start();
    }

    /** Show Log on the selected file: its Log in a window of its own. */
    private void showFileLog() {
        // Only a single selected file opens a Log; zero or several selected files do nothing.
        if (files.getSelectionCount() == 1) {
            final Range file = (Range) files.getSelection()[0].getData();
            final Shell shell = new Shell(log.getDisplay(), SWT.SHELL_TRIM);
            shell.setText(file.getPath() + " - " + root.getFileName() + " - Log - NorteRex");
            // FillLayout makes the new view's outer sash fill the whole shell.
            shell.setLayout(new FillLayout());
            new HgRepositoryView(shell, root, source, file);
            shell.setSize(900, 600);
            shell.open();
        }
    }

    @NotNull
    private TreeItem item(@Nullable TreeItem parent, @NotNull String text) {
        // A null parent makes a top-level item of the refs tree.
        final TreeItem item = parent != null ? new TreeItem(parent, SWT.NONE) : new TreeItem(refs, SWT.NONE);
        item.setText(text);
        return item;
    }

    /** The graph column as text: a lane per line of descent, "o" (or "@" for the working directory's parent) for the row's node, "|" for the others. */
    @NotNull
    static String[] lanes(@NotNull List<GraphNode> nodes, @Nullable CommitId current) {
        // One slot per column of the graph, holding the node expected next in that lane (a parent
        // of an earlier row) or null when the lane is free.
        final List<GraphNode> lanes = new ArrayList<>();
        final String[] rows = new String[nodes.size()];
        for (int row = 0; row < nodes.size(); row++) {
            final GraphNode node = nodes.get(row);
            // The node takes the first lane that expects it, or a free one when none does, for
            // example a head at the top.
            int lane = lanes.indexOf(node);
            if (lane < 0) {
                lane = free(lanes);
            }
            for (int i = 0; i < lanes.size(); i++) {
                // Other lanes that expected this same node, compared by reference, end here, which
                // is where branches join.
                if (i != lane && lanes.get(i) == node) {
                    lanes.set(i, null);
                }
            }
            final StringBuilder text = new StringBuilder();
            for (int i = 0; i < lanes.size(); i++) {
                // Each lane becomes one character plus a space: the row's marker, "|" for a lane
                // still in use, or a blank for a free one.
                text.append(i == lane ? (current != null && current.equals(node.getCommitId()) ? '@' : 'o') : lanes.get(i) != null ? '|' : ' ').append(' ');
            }
            // Take A (parents B, C), B (parent D), C (parent D) and D. The rows come out as "o",
            // "o |", "| o" and "o"; D's row frees lane 1, and its trailing blanks are stripped.
            rows[row] = text.toString().stripTrailing();
            final List<GraphNode> parents = node.getParents();
            // The first parent continues in the node's own lane; a node without parents frees it.
            lanes.set(lane, parents.isEmpty() ? null : parents.get(0));
            for (GraphNode parent : parents.subList(Math.min(1, parents.size()), parents.size())) {
                // Further parents take free lanes unless some lane already expects them.
                if (!lanes.contains(parent)) {
                    lanes.set(free(lanes), parent);
                }
            }
        }
        return rows;
    }

    private static int free(@NotNull List<GraphNode> lanes) {
        // The first free lane is reused, and a new one is appended only when every lane is in use.
        final int free = lanes.indexOf(null);
        if (free >= 0) {
            return free;
        }
        lanes.add(null);
        return lanes.size() - 1;
    }
}
