package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.IntProp;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The working-tree and Index changes of a repository, as the status scan (with rename detection) finds them. */
public final class RepositoryChanges implements ChangeModel {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.status.changes");
    private static final BooleanProp renameDetectionEnabled = new RenameDetectionEnabledProp();
    private static final IntProp renameLimit = new CommitRenameLimitProp();

    private final RepoKey repoKey;
    private final RepositoryPool pool;
    private final TaskRunner taskRunner;
    private final CommandSettings settings;
    private List<GitFileChange> changes = Collections.emptyList();
    /** The Git-LFS lock state of the scanned files (locked, lockable), by path. */
    private final Map<Range, CachedState> lfsStates = new java.util.concurrent.ConcurrentHashMap<>();
    @Nullable
    private FilesView filesPanel;
    @Nullable
    private TableView table;
    private Range tableRoot = Range.ROOT;
    @Nullable
    private String filter;
    private Comparator<GitFileChange> order = GitFilesTable.COMPARATOR;
    private boolean collapsed;
    @Nullable
    private Set<ActionId> shownFiles;

    /** @param settings the Refresh page's choices: detect renames, also for untracked and missing files */
    public RepositoryChanges(@NotNull RepoKey repoKey, @NotNull RepositoryPool pool, @NotNull TaskRunner taskRunner, @NotNull CommandSettings settings) {
        this.repoKey = repoKey;
        this.pool = pool;
        this.taskRunner = taskRunner;
        this.settings = settings;
    }

    /** Scans the working tree against the Index and the Index against HEAD; unchanged tracked files are left out unless they are shown. */
    @NotNull
    public List<GitFileChange> scan() throws GitException2 {
        final RepoConfig repo = pool.open(repoKey.getPath());
        try {
            final StatusScanner scanner = StatusScanner.createScannerForRepo(ScanScope.of(Range.ROOT, TreeNode.FULL),
                    new RepositoryContext(repo, repo.getLocator(), StatusOptions.DEFAULT));
            final List<Ref> refs = new ArrayList<>();
            final List<Range> ignoredDirectories = new ArrayList<>();
            // without a limit, only added and removed files are paired
            final RenameDetector2 detector = renameDetectionEnabled.getValue() && settings.getRenameDetect()
                    ? new RenameDetector2(settings.getUntrackedRename() ? renameLimit.getValue() : 0, repo, scanner, CancelFlag.NONE, DetailsAppender.EMPTY)
                    : null;
            final CachingStatusListener listener = CachingStatusListener.create(detector, new ScanListener() {
                @Override
                public void onFile(@NotNull Ref ref) {
                    refs.add(ref);
                }

                @Override
                public void onDirectory(@NotNull DirEntry directory, @NotNull TreeNode node) {
                    // the scan does not enter an ignored directory: it stands for its files
                    if (directory.getKind() == StatusKind.IGNORED) {
                        ignoredDirectories.add(directory.getWorktreePath());
                    }
                }

                @Override
                public void onStatus(@NotNull Tag submodule) {
                    // a submodule as a file: its Index state, modified when its checkout differs; a nested repository is untracked
                    refs.add(new Ref(submodule.getHeadPath(), submodule.getWorktreePath(), true, false, submodule.getEntryData(), new StatusFlags(
                            submodule.getStatus() == StatusCode.NESTED_REPOSITORY ? ObjectKind.UNTRACKED : submodule.getStatus() == StatusCode.UNCHANGED
                                    ? ObjectKind.UNMODIFIED : ObjectKind.MODIFIED, false, false, false, false), CachedState.NONE, false, 0, 0));
                }

                @Override
                public boolean isCancelled() {
                    return false;
                }
            });
            scanner.scanPaths(scanner.getScope(), listener);
            // the listener keeps added, removed, untracked and missing files back until their renames are known
            final Map<ChangeEntry, Ref> cached = listener.getSourceByEntry();
            final Map<Ref, Range> renamedFrom = new HashMap<>();
            final Set<Ref> sources = new HashSet<>();
            if (detector != null) {
                detector.detectRenames((source, target, score) -> {
                    sources.add(cached.get(source));
                    renamedFrom.put(cached.get(target), source.getFromPath());
                });
            }
            refs.addAll(cached.values());
            final List<GitFileChange> result = new ArrayList<>();
            for (Ref ref : refs) {
                final GitFileChange change = sources.contains(ref) ? null : toChange(ref, renamedFrom.get(ref));
                if (change != null) {
                    result.add(change);
                }
            }
            for (Range directory : ignoredDirectories) {
                result.add(new GitFileChange(directory, null, ChangeKind.ADDED, PathKind.TREE, null, ObjectKind.IGNORED, null, null,
                        new RefKeyPath(repoKey, directory)));
            }
            result.sort(Comparator.comparing(change -> change.getPath().getPath()));
            return result;
        }
        finally {
            pool.close(repo);
        }
    }

    /** Scans in the background and shows the result in the files panel. */
    public void refresh() {
        taskRunner.execute(() -> {
            try {
                final List<GitFileChange> scanned = scan();
                ImageLoader.asyncExec(() -> show(scanned));
            }
            catch (GitException2 | RuntimeException e) {
                LOG.error("Scanning " + repoKey + " failed: " + e.getMessage(), e);
            }
        });
    }

    private void show(@NotNull List<GitFileChange> scanned) {
        if (table != null && table.getControl().isDisposed()) {
            // the window closed or shows another repository
            return;
        }
        changes = scanned;
        if (table != null) {
            table.setItems(shown());
        }
        if (filesPanel != null) {
            // the rows of the states View > show.* shows
            final List<GitFileChange> rows = new ArrayList<>();
            final Set staged = new HashSet();
            for (GitFileChange change : scanned) {
                if (!isShown(change)) {
                    continue;
                }
                rows.add(change);
                if (change.getIndexChange() != null) {
                    staged.add(change);
                }
            }
            filesPanel.setChanges(rows, staged, false, false);
        }
    }

    @Nullable
    private GitFileChange toChange(@NotNull Ref ref, @Nullable Range renamedFrom) {
        final EntryData entry = ref.getEntryData();
        final EntryType entryType = entry != null ? entry.getType() : null;
        final ObjectKind kind = ref.getFlags().getKind();
        final ChangeKind changeKind;
        switch (kind) {
            case MODIFIED:
            case CONFLICTED:
            case UNREADABLE:
                changeKind = ChangeKind.MODIFIED;
                break;
            case MISSING:
            case MISSING_ADDED:
                changeKind = ChangeKind.DELETED;
                break;
            case UNTRACKED:
            case IGNORED:
                // the scan reports a file added to the Index as untracked in the working tree, with what differs from the Index
                changeKind = entryType == null ? ChangeKind.ADDED
                        : ref.getFlags().isContentChanged() || ref.getFlags().isModeChanged() ? ChangeKind.MODIFIED : ChangeKind.UNCHANGED;
                break;
            default:
                // a file removed from the Index only is still on disk
                changeKind = entryType == EntryType.REMOVED && ref.exists() ? ChangeKind.ADDED : ChangeKind.UNCHANGED;
        }
        final ChangeKind indexKind = entryType == EntryType.ADDED ? ChangeKind.ADDED
                : entryType == EntryType.REMOVED ? ChangeKind.DELETED
                : EntryType.isPresent(entryType) ? ChangeKind.MODIFIED : null;
        final boolean indexRename = renamedFrom != null && entryType == EntryType.ADDED;
        if (changeKind == ChangeKind.UNCHANGED && indexKind == null && kind != ObjectKind.SKIP_WORKTREE
                && kind != ObjectKind.ASSUME_UNCHANGED && (shownFiles == null || !shownFiles.contains(ActionIds.SHOW_UNCHANGED))) {
            return null;
        }
        final Range path = ref.getWorktreePath();
        lfsStates.put(path, ref.getLfsState());
        // a file in the Index is not untracked: its working-tree state is whether it differs from the Index
        final ObjectKind wtKind = entryType != null && (kind == ObjectKind.UNTRACKED || kind == ObjectKind.IGNORED)
                ? (changeKind == ChangeKind.MODIFIED ? ObjectKind.MODIFIED : ObjectKind.UNMODIFIED) : kind;
        return new GitFileChange(path, indexRename ? null : renamedFrom, changeKind, entry != null ? entry.getPathKind() : null, null, wtKind,
                entryType, indexKind != null ? new IndexChange(indexKind, indexRename ? renamedFrom : null) : null,
                new RefKeyPath(repoKey, path));
    }

    @Override
    @NotNull
    public List<ChangeGroup> getChanges() {
        final List<FileEntry> entries = new ArrayList<>();
        for (GitFileChange change : changes) {
            entries.add(ChangeEntryMapper.INSTANCE.apply(change));
        }
        return entries.isEmpty() ? Collections.emptyList() : Collections.singletonList(new ChangeGroup("Working Tree", entries));
    }

    /** The changes below {@code root}; the columns follow FilesTab.refreshColumns, the name comes last and is always shown. */
    @Override
    @NotNull
    public TableView createTable(@NotNull SharedState state, @NotNull Path root, @NotNull Composite parent) {
        final TableView view = new TableView(false, parent);
        view.addColumn(new ChangeColumn("Path", change -> change.getPath().getPath()));
        view.addColumn(new ChangeColumn("Renamed From", change -> {
            final Range from = change.getIndexChange() != null && change.getIndexChange().getRenamedFrom() != null
                    ? change.getIndexChange().getRenamedFrom() : change.getOldPath();
            return from != null ? from.getPath() : null;
        }));
        view.addColumn(new ChangeColumn("Staged", change -> change.getIndexChange() != null
                ? change.getIndexChange().getKind().name().toLowerCase() : null));
        view.addColumn(new ChangeColumn("Type", change -> change.getType() != null ? change.getType().name().toLowerCase() : null));
        view.addColumn(mark("Modified", change -> change.getObjectKind() == ObjectKind.MODIFIED));
        view.addColumn(mark("Conflicted", change -> change.getEntryType() == EntryType.CONFLICTED
                || change.getObjectKind() == ObjectKind.CONFLICTED));
        view.addColumn(mark("New", change -> change.getEntryType() == EntryType.ADDED));
        view.addColumn(mark("Unchanged", change -> change.getChangeKind() == ChangeKind.UNCHANGED));
        view.addColumn(mark("Ignored", change -> change.getObjectKind() == ObjectKind.IGNORED));
        view.addColumn(mark("Deleted", change -> change.getChangeKind() == ChangeKind.DELETED
                || change.getEntryType() == EntryType.REMOVED));
        view.addColumn(mark("Untracked", change -> change.getObjectKind() == ObjectKind.UNTRACKED && change.getEntryType() == null));
        view.addColumn(new ChangeColumn("Name", change -> change.getPath().getName()));
        view.addColumn(new ChangeColumn("LFS Lock", change -> lfsStates.getOrDefault(change.getPath(), CachedState.NONE) != CachedState.NONE
                ? lfsStates.get(change.getPath()).toString() : null));
        tableRoot = root.startsWith(repoKey.getPath()) ? Range.of(repoKey.getPath().relativize(root).toString()) : Range.ROOT;
        view.setItems(shown());
        view.build();
        table = view;
        return view;
    }

    /** The changes selected in the table. */
    @NotNull
    List getSelection() {
        return table != null ? table.getSelectedItems() : Collections.emptyList();
    }

    /** Tells the listener when the table's selection changes. */
    void addSelectionListener(@NotNull Runnable listener) {
        if (table != null) {
            table.getControl().addListener(SWT.Selection, e -> listener.run());
        }
    }

    @NotNull
    private static List<GitFileChange> below(@NotNull Range root, @NotNull List<GitFileChange> changes) {
        final List<GitFileChange> shown = new ArrayList<>();
        for (GitFileChange change : changes) {
            if (root.contains(change.getPath())) {
                shown.add(change);
            }
        }
        return shown;
    }

    @NotNull
    private static ChangeColumn mark(@NotNull String name, @NotNull Predicate<GitFileChange> state) {
        return new ChangeColumn(name, change -> state.test(change) ? name.toLowerCase() : null);
    }

    @Override
    @Nullable
    public ActionContext getActionContext() {
        return null;
    }

    @Override
    public void setFilesPanel(@NotNull FilesView filesPanel) {
        this.filesPanel = filesPanel;
    }

    @Override
    @NotNull
    public Set getHiddenPaths() {
        return Collections.emptySet();
    }

    @Override
    @NotNull
    public ActionBase createFilterAction() {
        final ActionBase action = new ActionBase("Filter Changes...") {
            @Override
            protected void perform() {
                final List<String> values = filter != null ? null
                        : new JobDialog("dgChangesFilter", "Filter Changes", "Show only the files whose path contains:", "Filter",
                                        new UiContext(table != null ? table.getControl().getShell() : null)).text("Path:", "", List.of()).ask();
                if (filter == null && values == null) {
                    return;
                }
                filter = filter != null ? null : values.get(0).toLowerCase(Locale.ROOT);
                setChecked(filter != null);
                if (filesPanel != null) {
                    filesPanel.setFilter(filter);
                }
                update();
            }
        };
        action.setToggle(true);
        return action;
    }

    @Override
    public void setOrder(@NotNull Comparator<GitFileChange> order) {
        this.order = order;
        update();
    }

    @Override
    public boolean isCollapsed() {
        return collapsed;
    }

    @Override
    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
        update();
    }

    @Override
    public void setShownFiles(@NotNull Set<ActionId> options) {
        shownFiles = new HashSet<>(options);
        update();
    }

    private void update() {
        if (table != null && !table.getControl().isDisposed()) {
            table.setItems(shown());
        }
    }

    /** The rows of the table: the changes below its root that the filter and the shown states let through, sorted, or their directories. */
    @NotNull
    private List<GitFileChange> shown() {
        final List<GitFileChange> shown = new ArrayList<>();
        for (GitFileChange change : below(tableRoot, changes)) {
            if ((filter == null || change.getPath().getPath().toLowerCase(Locale.ROOT).contains(filter)) && isShown(change)) {
                shown.add(change);
            }
        }
        shown.sort(order);
        if (!collapsed) {
            return shown;
        }
        final Map<Range, GitFileChange> directories = new LinkedHashMap<>();
        for (GitFileChange change : shown) {
            final Range parent = change.getPath().getParent();
            final Range directory = parent != null ? parent : Range.ROOT;
            directories.computeIfAbsent(directory, path -> new GitFileChange(path, null, ChangeKind.MODIFIED, PathKind.TREE, null, ObjectKind.DIRECTORY,
                                                                            null, null, new RefKeyPath(repoKey, path)));
        }
        return new ArrayList<>(directories.values());
    }

    private boolean isShown(@NotNull GitFileChange change) {
        if (shownFiles == null) {
            return true;
        }
        final ObjectKind kind = change.getObjectKind();
        if (kind == ObjectKind.IGNORED) {
            return shownFiles.contains(ActionIds.SHOW_IGNORED);
        }
        if (kind == ObjectKind.UNTRACKED && change.getIndexChange() == null) {
            return shownFiles.contains(ActionIds.SHOW_UNTRACKED);
        }
        return change.getChangeKind() != ChangeKind.UNCHANGED || change.getIndexChange() != null || shownFiles.contains(ActionIds.SHOW_UNCHANGED);
    }

    private static final class ChangeColumn extends TextColumn {
        private final Function<GitFileChange, String> text;

        ChangeColumn(@NotNull String name, @NotNull Function<GitFileChange, String> text) {
            super(name);
            this.text = text;
        }

        @Override
        @Nullable
        protected String messageOf(@NotNull Object row) {
            return text.apply((GitFileChange)row);
        }

        @Override
        protected void applyMessage(@NotNull Object row, @NotNull DescriptionBuilder cell) {
            cell.append(messageOf(row));
        }
    }
}
