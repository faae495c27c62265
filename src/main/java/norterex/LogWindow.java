/*
 * The Log window of one repository. The constructor builds the SWT widgets, then refresh() runs on
 * a single daemon worker thread: it opens a LogGraphLoader, refreshes its graph and attaches the
 * ref tree, then posts showRefs back to the UI thread. Each built graph reaches graphLoaded
 * through the LogLoader, and graphLoaded fills the commits table on the UI thread. Checking refs
 * or pressing Enter in the filter calls reload(), which turns the ticked tree items into anchors
 * for LogRefTree. Selecting a row fills the files table, the comment state and the message pane.
 * The rows list mirrors the commits table row for row, and log stays null until the first graph is
 * shown, so anything that needs a selection does nothing before then.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Log window of a repository: the refs on the left (checked refs define the graph), the commit graph with its columns
 * and a filter field, the files and message of the selected commit below. The graph comes from {@link LogGraphLoader} (first
 * load) and {@link LogLoader} (reloads for the refs checked, through {@link LogRefTree}, or the filter); loads run on the
 * window's own thread.
 */
public final class LogWindow implements ActionScope, LogCallback, Sink, ChangesView, DisplayGroup, CommentView {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.log");
    /**
     * A link whose target starts with this prefix selects a commit: the message pane's listener
     * strips the prefix and passes the rest to selectCommit.
     */
    private static final String SELECT_COMMIT = "norterex://selectCommit?#";
    /**
     * Matches "#" and 4 to 40 hex digits that end at a word boundary. For example "#abc1234"
     * matches, but "#abc" is too short and "#abc1234x" fails because no word boundary follows any
     * hex digit there.
     */
    private static final Pattern COMMIT_REFERENCE = Pattern.compile("#[0-9a-fA-F]{4,40}\\b");
    /**
     * The order matters: showRefs puts local branches in group 0, remote branches in group 1 and
     * tags in group 2.
     */
    private static final String[] GROUPS = {"Local Branches", "Remote Branches", "Tags"};

    @NotNull
    private final RepoKey repository;
    /**
     * The part of the tree whose history is shown. refresh() reads it on the worker, so it is
     * volatile; Range.ROOT shows all commits.
     */
    @NotNull
    private volatile Range path = Range.ROOT;
    @NotNull
    private final RepoEnvironment environment;
    @NotNull
    private final LogLoader loader;
    /**
     * With a single thread, graph loads, file listings and commit lookups run one at a time in the
     * order they were queued, and filter() relies on that order. As a daemon thread it does not
     * keep the JVM alive; it is shut down when the shell is disposed.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        final Thread thread = new Thread(r, "Log");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Top-level items are groups. Their children carry a BranchName, a StashRef or a CommitId as
     * data, and reload() and showRefs tell them apart by that data.
     */
    private final Tree refs;
    private final Text filter;
    private final Table commits;
    private final Table files;
    private final Link message;
    private final Menu commitMenu;
    /**
     * Entry i is the node shown in row i of the commits table; getContext, selectCommit and
     * showFiles index into it. Only showCommits replaces it, on the UI thread.
     */
    private final List<GraphNode2> rows = new ArrayList<>();
    /**
     * The context of the graph shown now. It is set on the UI thread together with rows, so
     * getContext never pairs a new context with old rows.
     */
    @Nullable
    private volatile LogContext log;
    /**
     * Turns the checked anchors into graph loads; refresh() attaches it to each new graph loader.
     */
    @NotNull
    private final LogRefTree refTree;
    /**
     * Holds the filter text and which fields it searches; reload() passes its matcher to the
     * loader before loading again.
     */
    private final LogGraphFilter logFilter = new LogGraphFilter(new FilterColumns(), false);
    /** The commits only the reflog knows (ReflogCollector), listed under "Recyclable Commits". */
    private volatile List<CommitId> recyclable = List.of();
    private final AuthorColumn2 authorColumn;
    /** The author column's own columns: SHA, SVN revision, (the Log's), person (author or committer), date. */
    private final List<norterex.TableColumn> personColumns;
    /** The pull (merge) requests by the commit of their head, shown in the Message column. */
    private final Map<String, String> pullRequests = new LinkedHashMap<>();
    /** The pull requests' comments by the commit they are on; the message pane lists the selected commit's, which Next Comment walks. */
    private final Map<String, List<CommentNode>> comments = new LinkedHashMap<>();
    /**
     * Returned by getFilterModel for the comment navigation.
     */
    private final ChangeFilterModel commentFilter = new ChangeFilterModel();
    /**
     * Told whenever the selection changes which comments are shown (showCommentsOf).
     */
    private final List<DisplayGroupListener> groupListeners = new ArrayList<>();
    /**
     * The items the comment part of the context menu added the last time it opened; they are
     * disposed and rebuilt on each opening.
     */
    private final List<MenuItem> commentItems = new ArrayList<>();
    /**
     * Non-null exactly while the single selected commit has comments, which is what isCommentMode
     * reports.
     */
    @Nullable
    private CommentList shownComments;
    /**
     * Index of the comment marked in the message pane; -1 when none is marked.
     */
    private int caret = -1;
    /**
     * Text shown above the message; set by showMessage(int, String) and cleared on a new selection
     * or a comment selection.
     */
    private String notice = "";

    /**
     * Must run on the SWT UI thread, because it creates widgets. It ends by starting the first
     * load on the worker.
     */
    public LogWindow(@NotNull Shell shell, @NotNull RepoKey repository, @NotNull RepoEnvironment environment) {
        this.repository = repository;
        this.environment = environment;
        shell.setText(repository.getPath().getFileName() + " - Log - NorteRex");
        // of() looks the window up under this key.
        shell.setData(LogWindow.class.getName(), this);
        authorColumn = new AuthorColumn2(environment.getSettings(), "log.git", environment.getStore());
        // cell() reads entries 3 and 4 of this list, and showCommits reads entries 0 and 1 to hide
        // the Commit and Revision columns.
        personColumns = authorColumn.buildColumns(new ColumnDefs(List.of()));
        // Redraws when author display settings change; a copy is passed because showCommits clears
        // rows before refilling it.
        authorColumn.addListener(() -> showCommits(new ArrayList<>(rows)));
        // This task runner runs each task at once on the calling thread rather than handing it
        // elsewhere.
        loader = new LogLoader(repository, environment.getEnvironment(), (task, result, cancel) -> task.run(result, cancel), this,
                               new LogDisplayOptions(LogDisplayOptions.DEFAULT_MODE, false, null), LogFilter.DEFAULT);
        // The listener methods are empty, so the ref tree never hears of preference changes.
        refTree = LogRefTree.create(false, loader, LogModifyHook.NOOP, new TrackedRemoteOption(false), new AnchorSelectionStore(), false, new PreferenceStore() {
            @Override
            public void addListener(@NotNull String key, @NotNull PreferenceListener listener) {
            }

            @Override
            public void removeListener(@NotNull PreferenceListener listener) {
            }
        });
        final SashForm main = new SashForm(shell, SWT.HORIZONTAL);
        refs = new Tree(main, SWT.BORDER | SWT.CHECK);
        // Checking a group item sets the same state on its direct children (one level only) and
        // loads again; plain selection clicks are ignored.
        refs.addListener(SWT.Selection, e -> {
            if (e.detail == SWT.CHECK) {
                final TreeItem item = (TreeItem) e.item;
                for (TreeItem child : item.getItems()) {
                    child.setChecked(item.getChecked());
                }
                reload();
            }
        });
        final SashForm right = new SashForm(main, SWT.VERTICAL);
        final Composite top = new Composite(right, SWT.NONE);
        top.setLayout(new GridLayout());
        filter = new Text(top, SWT.BORDER | SWT.SEARCH);
        filter.setMessage("Filter (author, committer, message, ref, id)");
        filter.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // DefaultSelection fires on Enter, so the filter applies when Enter is pressed, not on
        // each keystroke.
        filter.addListener(SWT.DefaultSelection, e -> reload());
        // The column indices 0 Graph, 1 Message, 2 Author, 3 Date, 4 Commit and 5 Revision are
        // fixed; showCommits writes cells and hides columns by these indices.
        commits = createTable(top, SWT.MULTI, "Graph", "Message", "Author", "Date", "Commit", "Revision");
        commits.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // These three listeners run in the order they are added. showCommentsOf resets caret and
        // notice before showMessage draws with them.
        commits.addListener(SWT.Selection, e -> showFiles());
        commits.addListener(SWT.Selection, e -> showCommentsOf());
        commits.addListener(SWT.Selection, e -> showMessage());
        commitMenu = new Menu(commits);
        commits.setMenu(commitMenu);
        // The comment items are rebuilt on each opening, so they always belong to the current
        // selection.
        commitMenu.addListener(SWT.Show, e -> { // the selected pull-request head's comments; an item selects its comment in the message pane
            commentItems.forEach(MenuItem::dispose);
            commentItems.clear();
            // The count before the builder runs marks where its new items start, so exactly those
            // are collected for disposal next time.
            final int before = commitMenu.getItemCount();
            // getContext is null before the first graph, which fails the instanceof test, so no
            // comment items appear then.
            if (getContext() instanceof SelectionModel selection) {
                CommentMenuBuilder.addCommentItems(new org.eclipse.swt.graphics.Point(0, 0), selection, new Menu2(commitMenu), new CommentMenuProvider() {
                    public String getLabel() {
                        return "Comments";
                    }

                    public String formatLabel(String label) {
                        return label;
                    }

                    public String getMenuLabel(@NotNull CommentNode comment) {
                        return comment.getText();
                    }

                    public ActionBase createMenuItem(@NotNull String label, @NotNull CommentNode comment, @NotNull GraphNode2 commit, @NotNull SelectionModel model) {
                        return new ActionBase(label) {
                            @Override
                            protected void perform() {
                                // Marks this comment, by its index in the commit's time-sorted
                                // list, in the message pane.
                                select(comments.get(commit.getCommitId().getHash()).indexOf(comment));
                            }
                        };
                    }
                }, false, environment.getSettings());
            }
            // Keeps the items added after index before, so they are disposed at the next opening.
            commentItems.addAll(Arrays.asList(commitMenu.getItems()).subList(before, commitMenu.getItemCount()));
        });
        // Gets the live rows list, so drag and drop sees the rows as they are redrawn.
        new LogDragSupport(commits, rows, this, environment, repository);
        files = createTable(right, SWT.SINGLE, "Status", "Path", "Old Path", "Modification");
        message = new Link(right, SWT.WRAP);
        // Only links with the select-commit prefix are handled here.
        message.addListener(SWT.Selection, e -> {
            if (e.text != null && e.text.startsWith(SELECT_COMMIT)) {
                selectCommit(e.text.substring(SELECT_COMMIT.length()));
            }
        });
        // The commits area gets 4 parts of the height, the files table 2 and the message pane 1.
        right.setWeights(4, 2, 1);
        main.setWeights(1, 4);
        // shutdownNow drops queued tasks and interrupts the running one; UI callbacks already
        // posted check isDisposed before they touch widgets.
        shell.addListener(SWT.Dispose, e -> worker.shutdownNow());
        // Index 0 puts the Log menu first on the shell's menu bar.
        final MenuItem logMenu = new MenuItem(shell.getMenuBar(), SWT.CASCADE, 0);
        logMenu.setText("&Log");
        logMenu.setMenu(new Menu(shell, SWT.DROP_DOWN));
        final MenuItem refresh = new MenuItem(logMenu.getMenu(), SWT.PUSH);
        refresh.setText("&Refresh\tF5");
        refresh.setAccelerator(SWT.F5);
        // Works only once a graph is shown, since getContext is null before that.
        refresh.addListener(SWT.Selection, e -> {
            if (getContext() instanceof SelectionModel selection) {
                new LogRefreshTask(selection, this).start();
            }
        });
        final MenuItem goTo = new MenuItem(logMenu.getMenu(), SWT.PUSH);
        goTo.setText("&Go to Commit...\tCtrl+G");
        goTo.setAccelerator(SWT.MOD1 | 'G');
        goTo.addListener(SWT.Selection, e -> {
            // A modal dialog: Enter in the field looks the commit up and closes the dialog.
            final Shell ask = new Shell(shell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
            ask.setText("Go to Commit");
            ask.setLayout(new GridLayout());
            final Text id = new Text(ask, SWT.BORDER);
            id.setMessage("Commit id (abbreviated)");
            id.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            id.addListener(SWT.DefaultSelection, d -> {
                goToCommit(id.getText());
                ask.dispose();
            });
            ask.pack();
            ask.open();
        });
        final CommentNavigator nextComment = new CommentNavigator(this, 1);
        final MenuItem next = new MenuItem(logMenu.getMenu(), SWT.PUSH);
        next.setText("&Next Comment");
        next.addListener(SWT.Selection, e -> nextComment.start());
        // The Next Comment item's enabled state is recomputed each time the Log menu opens.
        logMenu.getMenu().addListener(SWT.Show, e -> next.setEnabled(nextComment.isEnabled()));
        final MenuItem fields = new MenuItem(logMenu.getMenu(), SWT.CASCADE);
        fields.setText("Filter &Fields");
        fields.setMenu(new Menu(shell, SWT.DROP_DOWN));
        // One check item per filter field, so each field can be searched or left out; each change
        // reloads at once.
        for (String name : logFilter.getColumns().getNames()) {
            if (name.equals("content")) {
                continue; // the graph does not search file contents
            }
            final MenuItem field = new MenuItem(fields.getMenu(), SWT.CHECK);
            // For example "author" becomes "Author".
            field.setText(Character.toUpperCase(name.charAt(0)) + name.substring(1));
            field.setSelection(logFilter.getColumns().isEnabled(name));
            field.addListener(SWT.Selection, e -> {
                logFilter.getColumns().setEnabled(name, field.getSelection());
                reload();
            });
            // The check state is synced on each opening because filter() can change the enabled
            // fields without touching these items.
            fields.getMenu().addListener(SWT.Show, e -> field.setSelection(logFilter.getColumns().isEnabled(name)));
        }
        final MenuItem display = new MenuItem(logMenu.getMenu(), SWT.CASCADE);
        display.setText("&Display");
        // The column menu is disposed and rebuilt each time the Log menu opens, so it reflects the
        // author column's current settings.
        final Runnable displayMenu = () -> {
            if (display.getMenu() != null) {
                display.getMenu().dispose();
            }
            display.setMenu(new Menu(shell, SWT.DROP_DOWN));
            authorColumn.buildColumnMenu(new Menu2(display.getMenu()));
        };
        displayMenu.run();
        logMenu.getMenu().addListener(SWT.Show, e -> displayMenu.run());
        // The environment may add its own actions to this window.
        if (environment instanceof LogActionProvider provider) {
            provider.addLogActions(this);
        }
        refresh();
    }

    /** Shows only the commits that changed {@code path} (a file or folder; the root: all), as `git log -- <path>`. */
    public void showPath(@NotNull Range path) {
        // The title puts the path before the repository name, for example "src/App.java - repo -
        // Log - NorteRex"; refresh() then reads the new path on the worker.
        this.path = path;
        commits.getShell().setText((path.isRoot() ? "" : path.getPath() + " - ") + repository.getPath().getFileName() + " - Log - NorteRex");
        refresh();
    }

    /** Shows the pull requests (GitHub) or merge requests (GitLab) at their head commits. */
    public void showPullRequests(@NotNull Collection<?> requests) {
        // A commit that is the head of several requests gets their labels concatenated, for
        // example "[A] " and "[B] " become "[A] [B] ". Items that are not PullRequestEntry are
        // cast to MergeRequest.
        pullRequests.clear(); // the requests of every provider: each commit's requests side by side
        for (Object request : requests) {
            pullRequests.merge(request instanceof PullRequestEntry pr ? pr.getPullRequest().getHead().getSha() : ((MergeRequest) request).getData().getSha(), "[" + request + "] ", String::concat);
        }
        // Redraws from a copy of rows so the new labels appear; this may be called after the
        // window has closed.
        if (!commits.isDisposed()) {
            showCommits(new ArrayList<>(rows));
        }
    }

    /** Shows the pull requests' comments ({@link Comment}s) at the commits they are on. */
    public void showComments(@NotNull Collection<?> read) {
        comments.clear();
        // Sorting by creation time, with null times first, keeps each commit's list in time order;
        // comment indexes and the Next Comment walk depend on that order.
        read.stream().map(c -> (Comment) c).sorted(java.util.Comparator.comparing(Comment::getCreatedAt, java.util.Comparator.nullsFirst(java.util.Comparator.naturalOrder())))
            .forEach(c -> comments.computeIfAbsent(c.getCommitId().getHash(), h -> new ArrayList<>()).add(new CommentNode(c.getUser(), c.getBody(), c.getCreatedAt(), false, false)));
        if (!commits.isDisposed()) {
            showCommits(new ArrayList<>(rows));
        }
    }

    @Override
    @NotNull
    public ChangeFilterModel getFilterModel() {
        return commentFilter;
    }

    @Override
    @NotNull
    public DisplayGroup getDisplay() {
        return this;
    }

    /**
     * True while the single selected commit has comments.
     */
    @Override
    public boolean isCommentMode() {
        return shownComments != null;
    }

    /**
     * The slot is ignored; the text appears above the commit message until the next selection.
     */
    @Override
    public void showMessage(int slot, @NotNull String text) {
        notice = text;
        showMessage();
    }

    @Override
    public void addListener(@NotNull DisplayGroupListener listener) {
        groupListeners.add(listener);
    }

    @Override
    @NotNull
    public CommentView getCommentView() {
        return this;
    }

    @Override
    @Nullable
    public CommentList getCurrentComment() {
        return shownComments;
    }

    @Override
    @Nullable
    public org.eclipse.swt.widgets.Control getCurrentLine() {
        return message;
    }

    @Override
    public int getCaret() {
        return caret;
    }

    /**
     * Marks the comment at index with the ▶ sign and clears any notice.
     */
    @Override
    public void select(int index) {
        caret = index;
        notice = "";
        showMessage();
    }

    /** The Log window of {@code shell}, null if it shows none. */
    @Nullable
    public static LogWindow of(@NotNull Shell shell) {
        // getData on a disposed SWT widget throws, so a disposed shell yields null.
        return shell.isDisposed() ? null : (LogWindow) shell.getData(LogWindow.class.getName()); // disposed: no Log was opened (WindowOpener)
    }

    /** Puts the action the factory makes on the commit table's context menu; it works on the selected commits. */
    @NotNull
    public FactoryAction addAction(@NotNull ActionFactory factory) {
        // The action is scoped to this window, so it sees the selection at the time it runs.
        final FactoryAction action = new FactoryAction(factory, this);
        final MenuItem item = new MenuItem(commitMenu, SWT.PUSH);
        item.setText(action.getText());
        // showCommits clears the table, so the selected indices are saved before the redraw and
        // restored after it.
        item.addListener(SWT.Selection, e -> {
            action.start();
            final int[] selected = commits.getSelectionIndices();
            showCommits(new ArrayList<>(rows));
            commits.setSelection(selected);
        });
        // Enabled state is worked out again each time the menu opens, from the current selection.
        commitMenu.addListener(SWT.Show, e -> {
            action.update();
            item.setEnabled(action.isEnabled());
        });
        return action;
    }

    /** Puts the action the factory makes on the files table's context menu; it works on the file selected there (Save As, Compare). */
    @NotNull
    public FactoryAction addFileAction(@NotNull ActionFactory factory) {
        // The scope is getFileContext, so the action sees the commit selection together with the
        // selected file.
        final FactoryAction action = new FactoryAction(factory, this::getFileContext);
        // The files menu is created by the first file action added.
        if (files.getMenu() == null) {
            files.setMenu(new Menu(files));
        }
        final MenuItem item = new MenuItem(files.getMenu(), SWT.PUSH);
        item.setText(action.getText());
        item.addListener(SWT.Selection, e -> action.start());
        files.getMenu().addListener(SWT.Show, e -> {
            action.update();
            item.setEnabled(action.isEnabled());
        });
        return action;
    }

    /** The selected commits with the file selected in the files table, null without such a file (or before the graph has been loaded). */
    @Nullable
    public ActionContext getFileContext() {
        final int index = files.getSelectionIndex();
        // The item's data is the FileChange that showFiles stored; without a selected file or
        // before the first graph, the result is null.
        return index >= 0 && getContext() instanceof LogCommitContext context ? context.withFile((FileChange) files.getItem(index).getData()) : null;
    }

    @NotNull
    public RepoKey getRepository() {
        return repository;
    }

    @NotNull
    public LogLoader getLoader() {
        return loader;
    }

    /** Shows only the commits that match {@code text} in the field {@code column} (null: the fields checked under Filter Fields), as the filter field does. */
    public void filter(@NotNull String text, @Nullable String column) {
        // A named column becomes the only enabled field; for example filter("bob", "author")
        // disables all the others. A null column keeps the current set.
        if (column != null) {
            for (String name : logFilter.getColumns().getNames()) {
                logFilter.getColumns().setEnabled(name, name.equals(column));
            }
        }
        filter.setText(text);
        // Refs are listed: reload now. Otherwise the task is queued behind the refresh already on
        // the worker, so its reload is posted after that refresh has posted showRefs.
        if (refs.getItemCount() > 0) {
            reload();
        } else { // the refs are still loading: after them (the worker's load shows them first)
            worker.execute(() -> ImageLoader.asyncExec(() -> {
                if (!refs.isDisposed()) {
                    reload();
                }
            }));
        }
    }

    /** The selected commits, or null before the graph has been loaded. */
    @Override
    @Nullable
    public ActionContext getContext() {
        // Reads the volatile field once, so the check and its use see the same context.
        final LogContext current = log;
        if (current == null) {
            return null;
        }
        final List<CommitId> ids = new ArrayList<>();
        final List<GraphNode2> nodes = new ArrayList<>();
        // Every selected row joins nodes, but only rows with a commit id join ids; the Working
        // Tree row has none.
        for (int index : commits.getSelectionIndices()) {
            nodes.add(rows.get(index));
            if (rows.get(index).getCommitId() != null) {
                ids.add(rows.get(index).getCommitId());
            }
        }
        return new LogCommitContext(repository, current.getLayout(), ids, nodes, environment.getStore());
    }

    /** Reads the repository again: its refs (all checked) and the graph of all of them (LogRefreshTask). */
    public void refresh() {
        // Steps on the worker: open the graph loader, refresh the graph for all refs, build the
        // ref anchors and attach the ref tree, collect reflogs, work out recyclable commits, then
        // post showRefs to the UI thread.
        worker.execute(() -> {
            try {
                final LogDisplayOptions options = loader.getConfig();
                final LogGraphLoader graphLoader;
                try (RepoContext4 context = environment.getEnvironment().createClientEnvironment(repository)) {
                    // Reads path once, so a showPath during this load cannot mix two ranges.
                    final Range shown = path;
                    // The root or an existing directory loads as a directory; anything else, a
                    // path no longer on disk included, loads as a file.
                    graphLoader = LogGraphLoader.open(repository, false, shown.isRoot() || Files.isDirectory(Range.toPath(repository.getPath(), shown)) ? TreeEntryKind.DIRECTORY
                                                      : TreeEntryKind.FILE, LogModifyHook.NOOP, shown, null, false, context, options,
                                                      this::createWorkingTreeNode, message -> LOG.debug(message), CancelFlag.NONE);
                }
                // Starts from every ref's commit plus the main ref; the set drops duplicates when
                // refs share a commit.
                final Set<CommitId> start = new LinkedHashSet<>((Collection<CommitId>) graphLoader.getLog().getNodeMap().values());
                if (graphLoader.getLog().getMainRef() != null) {
                    start.add(graphLoader.getLog().getMainRef());
                }
                graphLoader.markRefreshRequested();
                // The selection resolves to the same start set, whatever log it gets.
                graphLoader.refresh(environment.getEnvironment(), new SelectionBase<LogContext>(start, true, Collections.emptySet()) {
                    @Override
                    public CommitSelection resolve(LogContext log) {
                        return new CommitSelection(start, null);
                    }
                }, options, loader.getGraphOptions(true), null, loader.getHistoryOptions(), TextSetter.NONE, CancelFlag.NONE);
                // The anchors are every ref of the node map plus HEAD, so the ref tree starts with
                // everything selected.
                final LogRefGraphBuilder refAnchors = new LogRefGraphBuilder(new TrackedRemoteOption(false), false, LogModifyHook.NOOP, new BranchKindSettings(false));
                final Set<LogAnchor> all = new LinkedHashSet<>();
                for (Object name : graphLoader.getLog().getNodeMap().keySet()) {
                    all.add(BranchAnchor.of((BranchName) name));
                }
                all.add(BranchAnchor.HEAD);
                refAnchors.updateAnchors(AnchorSet.of(all), graphLoader.getLog(), Collections.emptySet());
                refTree.attach(graphLoader, refAnchors);
                // A second environment is opened for the reflogs because the first one was closed
                // once the loader was open.
                try (RepoContext4 context = environment.getEnvironment().createClientEnvironment(repository)) {
                    graphLoader.getLog().getReflogs().collect(context.getRepoConfig());
                }
                final Set<?> known = graphLoader.getNodeCache().withView(view -> new LinkedHashSet<>(view.getCommitIds()));
                // Recyclable commits are reflog candidates the node cache does not know. For
                // example candidates {a, b} with a in the cache leave [b].
                recyclable = ((Set<CommitId>) graphLoader.getLog().getReflogs().getCandidates()).stream().filter(id -> !known.contains(id)).toList();
                ImageLoader.asyncExec(() -> showRefs(graphLoader.getLog()));
            } catch (GitException2 | RuntimeException e) {
                // A failure is only logged; the window keeps the graph and refs it showed before.
                LOG.error("Loading the Log of " + repository + " failed: " + e.getMessage(), e);
            }
        });
    }

    @Override
    public void refresh(@NotNull Path root, @NotNull Category category, boolean force) {
        // Only a Log refresh of this repository counts; an unforced one reloads only when the
        // stashes differ.
        if (category == Category.log && root.equals(repository.getPath()) && (force || stashesChanged())) {
            refresh();
        }
    }

    /** Whether the repository's stashes are others than the sidebar's (unforced refresh: the main window saw the repository change). */
    private boolean stashesChanged() {
        final LogContext current = log;
        // Compares JGit's stash commit hashes with the stash ids of the shown graph as sets, so
        // order does not matter. Before the first graph, or on any error, the answer is false.
        try (Git git = Git.open(repository.getPath().toFile())) {
            return current != null && !Set.copyOf(git.stashList().call().stream().map(c -> c.getName()).toList())
                .equals(Set.copyOf(((Set<CommitId>) current.getBranchModel().getStashIds()).stream().map(CommitId::getHash).toList()));
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void refreshAll(@NotNull Category category, @Nullable Path except, boolean force) {
        // Every Log window except the one on except reloads, whatever force is.
        if (category == Category.log && !repository.getPath().equals(except)) {
            refresh();
        }
    }

    /** Loads the graph again for the checked refs and the filter text. */
    private void reload() {
        // Nothing is checked before the first graph, so there is nothing to load.
        final LogContext current = log;
        if (current == null) {
            return;
        }
        final Set<LogAnchor> checked = new LinkedHashSet<>();
        // The Recyclable group gives one anchor if it or any child is checked. In every other
        // group, each checked child gives a StashRef or BranchAnchor, and the current branch adds
        // HEAD too.
        for (TreeItem group : refs.getItems()) {
            if (group.getData() == GitRefType.RECYCLABLE_COMMITS) {
                if (group.getChecked() || Arrays.stream(group.getItems()).anyMatch(TreeItem::getChecked)) {
                    checked.add(GitRefType.RECYCLABLE_COMMITS);
                }
                continue;
            }
            for (TreeItem item : group.getItems()) {
                if (item.getChecked()) {
                    checked.add(item.getData() instanceof StashRef stash ? stash : BranchAnchor.of((BranchName) item.getData()));
                    if (item.getData().equals(current.getCurrentBranch())) {
                        checked.add(BranchAnchor.HEAD);
                    }
                }
            }
        }
        // The text is read here, on the UI thread; the worker only gets the string.
        final String text = filter.getText().trim();
        worker.execute(() -> {
            logFilter.setText(text);
            loader.setFilterMatcher(logFilter.getMatcher());
            // When selectAnchors returns false, refTree.refresh() runs instead, so the new filter
            // matcher still gets a load.
            if (!refTree.selectAnchors(AnchorSet.of(checked), Collections.emptySet())) {
                refTree.refresh();
            }
        });
    }

    @Override
    public void graphLoaded(@NotNull LogGraphLoader graphLoader, @NotNull LogContext context) {
        final List<GraphNode2> nodes;
        // Copies the nodes under the context's lock on the calling thread; the table is filled
        // later, from this copy, on the UI thread.
        synchronized (context) {
            nodes = new ArrayList<>(((DefaultLogContext) context).state.getNodes());
        }
        ImageLoader.asyncExec(() -> {
            if (!commits.isDisposed()) {
                // log and rows change together on the UI thread, so getContext sees matching data.
                log = context;
                showCommits(nodes);
            }
        });
    }

    private void showRefs(@NotNull LogContext context) {
        if (refs.isDisposed()) {
            return;
        }
        // Tick states are saved before the rebuild: ticked stashes stay ticked and unticked
        // branches stay unticked. Every other branch comes back ticked, and every other stash
        // unticked.
        final Set<Object> ticked = new LinkedHashSet<>(), unticked = new LinkedHashSet<>(); // the ticked stashes stay ticked, the unticked refs unticked
        for (TreeItem group : refs.getItems()) {
            Arrays.stream(group.getItems()).filter(i -> i.getChecked() && i.getData() instanceof StashRef).forEach(i -> ticked.add(i.getData()));
            Arrays.stream(group.getItems()).filter(i -> !i.getChecked() && i.getData() instanceof BranchName).forEach(i -> unticked.add(i.getData()));
        }
        refs.removeAll();
        final TreeItem[] groups = new TreeItem[GROUPS.length];
        for (int i = 0; i < GROUPS.length; i++) {
            groups[i] = new TreeItem(refs, SWT.NONE);
            groups[i].setText(GROUPS[i]);
            groups[i].setChecked(true);
        }
        final List<BranchName> names = new ArrayList<>((Set<BranchName>) context.getNodeMap().keySet());
        // Sorted by full name, so each group lists its refs in a stable order.
        names.sort((a, b) -> a.getFullName().compareTo(b.getFullName()));
        final Map<GitRefType, TreeItem> more = new LinkedHashMap<>(); // the Git-Flow, meta and other refs' groups (BranchKind)
        for (BranchName name : names) {
            // Symbolic refs and HEAD get no item; the current branch is marked "(HEAD)" instead.
            if (BranchName.isSymbolic(name) || name.isHead()) {
                continue;
            }
            final Object kind = BranchKind.classify(name, new BranchKindSettings(true), context.getLayout().getGitFlowConfig(), context.getLayout().getRefs()).first;
            // Git-Flow, meta and other refs map to their own group type; a null type sends the ref
            // to the tag, remote or local group, with tags tested first.
            final GitRefType type = kind == BranchKind.FEATURE ? GitRefType.FEATURES : kind == BranchKind.HOTFIX ? GitRefType.HOTFIXES : kind == BranchKind.RELEASE
                                    ? GitRefType.RELEASES : kind == BranchKind.SUPPORT ? GitRefType.SUPPORTS : kind == BranchKind.META ? GitRefType.META_REFS
                                    : kind == BranchKind.OTHER ? GitRefType.OTHER_REFS : null;
            // Extra groups are created on first use, after the three standard ones, and start
            // ticked.
            final TreeItem item = new TreeItem(type == null ? groups[name.isTag() ? 2 : name.isRemote() ? 1 : 0] : more.computeIfAbsent(type, t -> {
                final TreeItem group = new TreeItem(refs, SWT.NONE);
                group.setText(t.getName());
                group.setChecked(true);
                return group;
            }), SWT.NONE);
            item.setText(name.getName() + (name.equals(context.getCurrentBranch()) ? " (HEAD)" : ""));
            item.setData(name);
            item.setChecked(!unticked.contains(name));
        }
        // Only the three standard groups are expanded.
        for (TreeItem group : groups) {
            group.setExpanded(true);
        }
        for (CommitId id : (Set<CommitId>) context.getBranchModel().getStashIds()) { // the Stashes group (StashRegistry: refs/stash and its reflog)
            // The Stashes group is created by the first stash; its label reads "name: message" and
            // it stays unticked unless it was ticked before.
            final TreeItem item = new TreeItem(more.computeIfAbsent(GitRefType.STASHES, t -> new TreeItem(refs, SWT.NONE)), SWT.NONE);
            item.getParentItem().setText(GitRefType.STASHES.getName());
            item.setText(context.getBranchModel().getStashEntry(id).getName() + ": " + context.getBranchModel().getStashEntry(id).getMessage());
            item.setData(StashRef.of(context.getBranchModel().getStashEntry(id)));
            item.setChecked(ticked.contains(item.getData()));
        }
        // The group appears only when reflog-only commits exist. Its children show 7-character ids
        // and start unticked.
        if (!recyclable.isEmpty()) {
            final TreeItem lost = new TreeItem(refs, SWT.NONE);
            lost.setText(GitRefType.RECYCLABLE_COMMITS.getName());
            lost.setData(GitRefType.RECYCLABLE_COMMITS);
            for (CommitId id : recyclable) {
                final TreeItem item = new TreeItem(lost, SWT.NONE);
                item.setText(id.getHash().substring(0, 7));
                item.setData(id);
            }
            lost.setExpanded(true);
        }
        // When a tick state was carried over, the graph (built for all refs) no longer matches the
        // tree, so it is loaded again for the ticked refs.
        if (!ticked.isEmpty() || !unticked.isEmpty()) {
            reload();
        }
    }

    private void showCommits(@NotNull List<GraphNode2> nodes) {
        // rows is cleared first, which is why callers pass a copy of it.
        rows.clear();
        rows.addAll(nodes);
        commits.removeAll();
        files.removeAll();
        // Column 2's header follows the author column's mode.
        commits.getColumn(2).setText(authorColumn.getAuthorMode() == AuthorDisplayMode.committer ? "Committer" : "Author");
        // Lane state carried from each row to the next by graphCell; rows must be drawn top to
        // bottom.
        final List<GraphNode2> lanes = new ArrayList<>();
        final Set<String> flagged = FlagCommits.getFlagged(repository.getPath());
        for (GraphNode2 node : nodes) {
            final List<CommentNode> rowComments = node.getCommitId() != null ? comments.get(node.getCommitId().getHash()) : null;
            // Gives rows that have comments a section listing them; other rows get none.
            node.setLayout(position -> rowComments == null ? List.of() : List.of(() -> new InfoSectionList(rowComments, true, environment.getSettings())));
            // The message cell is built as the flag sign for flagged commits, one "[branch] " per
            // head, the pull-request labels, then the summary, for example "[main] Fix build".
            final StringBuilder message = new StringBuilder(node.getCommitId() != null && flagged.contains(node.getCommitId().getHash()) ? "\u2691 " : "");
            for (Object head : node.getBranches()) {
                message.append('[').append(((BranchHead) head).getBranchName().getName()).append("] ");
            }
            message.append(node.getCommitId() != null ? pullRequests.getOrDefault(node.getCommitId().getHash(), "") : "");
            final CommitInfo info = node.getInfo();
            // A row without commit info (the Working Tree row) shows its name plus the
            // repository's operation.
            message.append(info != null ? info.getSummary() : node.getName() + repositoryState());
            final TableItem item = new TableItem(commits, SWT.NONE);
            // The cells follow the fixed column order; Commit shows the first 7 characters of the
            // id.
            item.setText(new String[]{graphCell(node, lanes), message.toString(), cell(3, info), cell(4, info), node.getCommitId() != null ? node.getCommitId().getHash().substring(0, 7) : "", cell(1, info)});
            // Avatars are asked for only when the author has an email and avatars are enabled. The
            // icon arrives later, so the item may be gone by then.
            if (info != null && info.getOwner() != null && info.getOwner().getEmail() != null && new UserSettings(environment.getStore()).getAvatarSettings().isEnabled()) {
                AvatarCache.getShared().request(commits, 16, icon -> {
                    if (!item.isDisposed()) {
                        item.setImage(2, ((AvatarIcon) icon).image);
                    }
                }).setEmail(info.getOwner().getEmail());
            }
        }
        for (TableColumn column : commits.getColumns()) {
            column.pack();
        }
        // Entry i of personColumns matches table column 4 + i; a hidden one gets width 0 after
        // packing.
        for (int i = 0; i < 2; i++) { // the SHA (Commit) and SVN revision columns only when shown (Display > Columns)
            commits.getColumn(4 + i).setWidth(personColumns.get(i).isVisible() ? commits.getColumn(4 + i).getWidth() : 0);
        }
    }

    /** The operation the repository is in, as the Branches view writes it last ("Merging <commit>", "Rebasing"), after the Working Tree row's name. */
    @NotNull
    private String repositoryState() {
        final LogContext current = log;
        // Empty unless a graph is shown and the repository is in an operation.
        if (current == null || current.getLayout().getStateType() == RepositoryStateType.NONE) {
            return "";
        }
        final DescriptionBuilder details = new DescriptionBuilder();
        new BranchNodeRenderer(key -> null, new RenderContext(false, false), (key, id) -> null).writeCommitDetails(current.getLayout(), true, details);
        // Keeps the last line of the details; for example "…\nMerging abc" gives ", Merging abc".
        return ", " + details.toString().substring(details.toString().lastIndexOf('\n') + 1);
    }

    /** The lanes of the row ("●" for its commit, "│" for lines passing by), after {@code lanes}, which it updates for the next row. */
    @NotNull
    private static String graphCell(@NotNull GraphNode2 node, @NotNull List<GraphNode2> lanes) {
        // lanes holds the node each lane waits for; null marks a free lane. A node takes the lane
        // that waits for it, else the first free one, else a new lane. For example, M with parents
        // [A, B] gives "●" and lanes [A, B]; A with parent C gives "● │" and [C, B]; B with parent
        // C gives "│ ●" and [C].
        int lane = lanes.indexOf(node);
        if (lane < 0) {
            lane = lanes.indexOf(null);
            if (lane < 0) {
                lane = lanes.size();
                lanes.add(node);
            }
        }
        final StringBuilder cell = new StringBuilder();
        for (int i = 0; i < lanes.size(); i++) {
            cell.append(i == lane ? "\u25CF" : lanes.get(i) != null ? "\u2502" : " ").append(' ');
        }
        final List<GraphNode2> parents = node.getParents();
        // The node's lane is freed before its parents are placed, so the first parent can continue
        // in it.
        lanes.replaceAll(n -> n == node ? null : n);
        for (GraphNode2 parent : parents) {
            if (!lanes.contains(parent)) {
                // The first parent continues in the node's own lane; each other parent not yet
                // waited for takes the first free lane or a new one at the end.
                final int free = parent == parents.get(0) ? lane : lanes.indexOf(null);
                if (free < 0) {
                    lanes.add(parent);
                } else {
                    lanes.set(free, parent);
                }
            }
        }
        // Trailing free lanes are dropped, so the graph gets narrower again after branches end.
        while (!lanes.isEmpty() && lanes.get(lanes.size() - 1) == null) {
            lanes.remove(lanes.size() - 1);
        }
        // Removes the space after the last sign.
        return cell.toString().stripTrailing();
    }

    /** Go to Commit: looks up the one commit of the Log whose id starts with {@code abbrev} (CommitQuickLookup) and selects it. */
    @SuppressWarnings("unchecked")
    public void goToCommit(@NotNull String abbrev) {
        final LogGraphLoader graphLoader = loader.getGraphLoader();
        final String prefix = abbrev.trim().toLowerCase(Locale.ROOT);
        // Does nothing before the first graph or for an empty id; ids are compared in lower case.
        if (graphLoader == null || !(log instanceof DefaultLogContext context) || prefix.isEmpty()) {
            return;
        }
        worker.execute(() -> {
            List<?> found = List.of();
            try (RepoContext4 repo = environment.getEnvironment().createClientEnvironment(repository)) {
                final CommitWalker walker = CommitWalker.ofConfig(repo.getRepoConfig());
                found = graphLoader.getNodeCache().withView(view -> {
                    // Exactly one matching commit goes on to CommitQuickLookup; none or several
                    // matches give an empty result and a beep.
                    final List<CommitId> ids = ((Set<CommitId>) view.getCommitIds()).stream().filter(c -> c.getHash().startsWith(prefix)).toList();
                    return ids.size() != 1 ? List.of() : new CommitQuickLookup(ids.get(0), prefix).search(view.getCommitIds(), null, CommitGraph.create(), view, walker,
                                                                                                          context.options, c -> null, new NodeFactory()).getResults();
                });
            } catch (RuntimeException e) {
                LOG.error("Looking up commit " + prefix + " failed: " + e.getMessage(), e);
            }
            final List<?> result = found;
            ImageLoader.asyncExec(() -> {
                // Beeps when nothing was found or the commit is not shown in the table, for
                // example because the filter hides it.
                if (!commits.isDisposed() && (result.isEmpty() || !selectCommit(((GraphNode2) result.get(0)).getCommitId().getHash()))) {
                    commits.getDisplay().beep();
                }
            });
        });
    }

    /** Selects the commit whose id starts with {@code abbrev} (a link of a commit message); false if the Log shows none. */
    public boolean selectCommit(@NotNull String abbrev) {
        // The first row whose id starts with the lower-cased prefix wins, so "ABC1" selects
        // "abc1234…". setSelection fires no Selection event in SWT, so the three updates are
        // called here.
        for (int i = 0; i < rows.size(); i++) {
            final CommitId id = rows.get(i).getCommitId();
            if (id != null && id.getHash().startsWith(abbrev.toLowerCase(Locale.ROOT))) {
                commits.setSelection(i);
                showFiles();
                showCommentsOf();
                showMessage();
                return true;
            }
        }
        return false;
    }

    /** The comments of the one selected commit, null if it has none. */
    @Nullable
    private List<CommentNode> selectedComments() {
        final int index = commits.getSelectionIndex();
        // Only a single selected row with a commit id can have comments.
        return index >= 0 && commits.getSelectionCount() == 1 && rows.get(index).getCommitId() != null ? comments.get(rows.get(index).getCommitId().getHash()) : null;
    }

    /** The selected commit's comments are the ones Next Comment walks (comment mode), none selected yet. */
    private void showCommentsOf() {
        final List<CommentNode> shown = selectedComments();
        // The comment list holds the indexes 0 to n-1 of the commit's comments; listeners hear of
        // the change so Next Comment can update.
        shownComments = shown == null ? null : new CommentList(java.util.stream.IntStream.range(0, shown.size()).toArray());
        caret = -1;
        notice = "";
        groupListeners.forEach(l -> l.notifyGroupChanged(this));
    }

    /** Shows the message of the selected commit, with its references to other commits ("#abc1234") as links. */
    private void showMessage() {
        final int index = commits.getSelectionIndex();
        final CommitInfo info = index >= 0 && commits.getSelectionCount() == 1 ? rows.get(index).getInfo() : null;
        // The body's message is preferred over the summary. "&" and "<" are escaped before the
        // links are inserted, so only the inserted <a> tags act as Link markup.
        final String text = info == null ? "" : (info.getBody() != null ? CommitMessageParser.INSTANCE.parseCommitMessageAndMetaData(info.getBody()).getMessage().stripTrailing() : info.getSummary()).replace("&", "&&").replace("<", "\\<");
        final Matcher matcher = COMMIT_REFERENCE.matcher(text);
        final StringBuilder linked = new StringBuilder();
        while (matcher.find()) {
            final String link = CommitLinkFactory.INSTANCE.createLink(matcher.group());
            // A reference with no link stays plain text; quoteReplacement keeps "$" or "\" in a
            // link from being read as group references.
            matcher.appendReplacement(linked, Matcher.quoteReplacement(link != null ? "<a href=\"" + link + "\">" + matcher.group() + "</a>" : matcher.group()));
        }
        matcher.appendTail(linked);
        final List<CommentNode> shown = selectedComments();
        for (int i = 0; shown != null && i < shown.size(); i++) {
            // Comments follow after a blank line; the one at caret gets the ▶ marker and the
            // others are indented by two spaces.
            linked.append(i == 0 ? "\n" : "").append(i == caret ? "\n\u25B6 " : "\n  ").append(CommentFormatter.format(shown.get(i), environment.getStore()).replace("&", "&&").replace("<", "\\<"));
        }
        message.setText((notice.isEmpty() ? "" : notice + "\n") + linked);
    }

    /** Lists the files of the selected commit against its first parent, as `git diff-tree -r -M --name-status` does. */
    private void showFiles() {
        // The old list goes at once, so a slow read never shows the previous commit's files.
        files.removeAll();
        final int index = commits.getSelectionIndex();
        final GraphNode2 row = index >= 0 && commits.getSelectionCount() == 1 ? rows.get(index) : null; // the Working Tree/Index row: its Index against HEAD
        // For a row without a commit (Working Tree/Index) the first parent's id is used; a row
        // without parents lists nothing.
        final CommitId id = row == null ? null : row.getCommitId() != null ? row.getCommitId() : row.getParents().isEmpty() ? null : ((GraphNode2) row.getParents().get(0)).getCommitId();
        if (id == null) {
            return;
        }
        worker.execute(() -> {
            final List<String[]> changes = new ArrayList<>();
            final List<FileChange> found = new ArrayList<>();
            try (RepoContext4 context = environment.getEnvironment().createClientEnvironment(repository)) {
                final ChangeVisitor visitor = new ChangeVisitor() {
                    @Override
                    public void visit(@NotNull FileChange change) {
                        // Kinds: C copied, R renamed (old path differs), A added, D deleted, M
                        // otherwise; unmodified entries are skipped.
                        final Range old = change.getOldPath();
                        final boolean renamed = old != null && !old.equals(change.getPath());
                        final FileEntry entry = ChangeEntryMapper.INSTANCE.apply(change);
                        if (((FileChangeEntry) entry).getChangeType() == FileChangeType.UNMODIFIED) {
                            return;
                        }
                        final String kind = change.getChangeType() == FileChangeType.COPIED ? "C" : renamed ? "R" : change.getChangeKind() == ChangeKind.ADDED ? "A" : change.getChangeKind() == ChangeKind.DELETED ? "D" : "M";
                        changes.add(new String[]{kind, change.getPath().getPath(), renamed ? old.getPath() : "", new ModificationColumn().describe(entry)});
                        found.add(change);
                    }

                    @Override
                    public void checkCancelled() {
                    }
                };
                // A commit row is read against its parent (first side null); the Working Tree row
                // compares the commit of id with Side2.WORKING_TREE.
                LogFilesUpdater.computeChanges(row.getCommitId() == null ? new RevisionSide(id) : null, row.getCommitId() == null ? Side2.WORKING_TREE : new RevisionSide(id), context.getRepoConfig(), visitor);
                final CommitInfo stash = row.getStash() != null ? context.getRepoConfig().getCommit(id) : null;
                // Only a stash with exactly three parents has untracked files; they are added as a
                // further list of changes.
                if (stash != null && stash.getParents().size() == 3) { // a stash's untracked files: its third parent, a commit of its own
                    LogFilesUpdater.computeChanges(null, new RevisionSide((CommitId) stash.getParents().get(2)), context.getRepoConfig(), visitor);
                }
            } catch (CancellationChecker | GitException2 | RuntimeException e) {
                // A failure is logged, and whatever was collected before it is still shown.
                LOG.error("Can't read the files of " + id + ": " + e.getMessage(), e);
            }
            ImageLoader.asyncExec(() -> {
                // Fills the table only while the same row is still the single selection, so a
                // later click never gets stale files.
                if (!files.isDisposed() && commits.getSelectionCount() == 1 && rows.get(commits.getSelectionIndex()) == row) {
                    for (int i = 0; i < changes.size(); i++) {
                        final TableItem item = new TableItem(files, SWT.NONE);
                        item.setText(changes.get(i));
                        // The FileChange is kept on the item for getFileContext.
                        item.setData(found.get(i));
                    }
                    for (TableColumn column : files.getColumns()) {
                        column.pack();
                    }
                }
            });
        });
    }

    /** The Working Tree/Index row: how many files are changed and staged; null while the working tree is clean. */
    @Nullable
    private GraphNode2 createWorkingTreeNode(@NotNull CancelFlag cancel) throws GitException2 {
        try (Git git = Git.open(repository.getPath().toFile())) {
            final Status status = git.status().call();
            final Map<Range, RevisionEntry> entries = new LinkedHashMap<>();
            // JGit's modified, missing, untracked and conflicting paths become entries of those
            // types.
            final Map<EntryType, Set<String>> byType = Map.of(EntryType.MODIFIED, status.getModified(), EntryType.REMOVED, status.getMissing(),
                                                              EntryType.ADDED, status.getUntracked(), EntryType.CONFLICTED, status.getConflicting());
            byType.forEach((type, paths) -> paths.forEach(path -> entries.put(Range.of(path), new RevisionEntry(Range.of(path), Range.of(path), ObjectKind.FILE, type))));
            // Staged files are counted from added, changed and removed; for example 2 added and 1
            // changed give 3.
            final int staged = status.getAdded().size() + status.getChanged().size() + status.getRemoved().size();
            final Commit model = new Commit(repository, repository.getPath(), entries, List.of(), Map.of(), staged, null);
            final RepoLogSource source = new RepoLogSource() {
                @Override
                public GraphNode2 createWorkingTreeNode(@NotNull CancelFlag c) {
                    return null;
                }

                @NotNull
                @Override
                public LogUpdate updateForNewLog(@NotNull LogSpec spec, @NotNull CancelFlag c) {
                    // The row is shown when the tree has changes or the "log.wtIndex.onDemand"
                    // setting is false (default true); the middle flag says whether anything is
                    // staged.
                    return new LogUpdate(new LogDetails(model, staged > 0, !entries.isEmpty() || !environment.getStore().getBoolean("log.wtIndex.onDemand", true)));
                }
            };
            final ConfirmActionPair<PrependFunction, RepoLogSource> prepend = new WorkingTreeLoader(
                new WorkingTreeInserter(null, new NodeIndex(Map.of()), new NodeFactory()), source, new LogSpec(repository), false, new long[1]).load(cancel);
            final List<GraphNode2> nodes = new ArrayList<>();
            prepend.first.prepend(nodes, prepend.second);
            // The loader prepends at most the Working Tree row into the empty list; null when it
            // adds none.
            return nodes.isEmpty() ? null : nodes.get(0);
        } catch (Exception e) {
            // Any failure, JGit's included, reaches the caller as a GitException2.
            throw new GitException2(e);
        }
    }

    /** The text of the author column's person (3) or date (4) column for the commit, empty when it is hidden. */
    @NotNull
    private String cell(int column, @Nullable CommitInfo info) {
        final StringBuilder text = new StringBuilder();
        // Empty for the Working Tree row and for disabled or hidden columns; otherwise the column
        // writes the commit's owner as author, its upstream as committer, and the revision found
        // in the body.
        if (info != null && personColumns.get(column).isEnabled() && personColumns.get(column).isVisible()) {
            personColumns.get(column).appendText(new CommitData() {
                @Override
                public Credentials2 getAuthor() {
                    return info.getOwner();
                }

                @Override
                public Credentials2 getCommitter() {
                    return info.getUpstream();
                }

                @Override
                public String getRevision() {
                    return info.getBody() != null ? CommitData.revisionOf(info.getBody()) : null;
                }
            }, text);
        }
        return text.toString();
    }

    @NotNull
    private static Table createTable(@NotNull Composite parent, int style, @NotNull String... columns) {
        // Rows are selected whole; columns are left-aligned, in the order given.
        final Table table = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION | style);
        table.setHeaderVisible(true);
        for (String name : columns) {
            new TableColumn(table, SWT.LEFT).setText(name);
        }
        return table;
    }
}
