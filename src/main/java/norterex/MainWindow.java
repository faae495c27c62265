/*
 * Builds and runs one main window's content. The constructor lays out the repositories and
 * branches views on the left and the files, changes, message, outgoing and output views on the
 * right, then fills the menu bar with items that run registry actions, factory actions or direct
 * commands. openRepository, or openHgRepository for an Hg root, swaps the Files view's content,
 * recreates the RepositoryRefresh watcher and rebuilds the action registry, key bindings and
 * toolbar. The fields repository, changes, filesTab, refresh, hgRoot and registry hold the open
 * repository's state and are read lazily by the menu lambdas, the key filter and the interface
 * getters. Background work goes through taskRunner and returns to the UI thread with ImageLoader
 * or asyncExec.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.AcceleratorConfig;
import com.miratra.norterex.RepoServices;

/**
 * The main window's content: the repository it works on above, the output view with the commands of its jobs below.
 * Its jobs run through the git executable chosen in the preferences (PATH by default).
 */
public final class MainWindow implements RepoEnvironment, TabHost, ActionScope, ActionEnvironment, ContextProvider, LogActionProvider {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.window");

    private final Shell shell;
    private final UiContext uiContext;
    private final ViewSettings viewSettings;
    private final TaskRunner taskRunner;
    /** The application, for the tasks that need its services (DeepGit). */
    @NotNull
    private final AppContext app;
    /**
     * Opens RepoConfig instances by path; every pool.open in this class is paired with pool.close,
     * either in a finally block or right after the read.
     */
    private final RepositoryPool pool;
    /**
     * Checks each repository as openRepository opens it.
     */
    private final RefreshPerformanceChecker performanceChecker;
    private final SharedClientEnvironmentFactory environmentFactory;
    /**
     * One shared handler, returned by both getBranchLookup and getConfirmationHandler.
     */
    private final ConfirmationHandler confirmations = new ConfirmationHandler();
    private final ProjectConfig projectConfig = new ProjectConfig(new ConfigNode());
    private final OutputController output;
    // the message view (HEAD's message) and the outgoing view (the commits of HEAD its upstream lacks)
    private final Text messageView;
    private final org.eclipse.swt.widgets.List outgoingView;
    /**
     * Runs the window's git jobs; after each job finishes, it refreshes the repository and the
     * branches view on the UI thread through getRefresher.
     */
    private final GitJobRunner jobs;
    /**
     * The window currently shown for each notice. A repeated show disposes the previous window of
     * the same notice first, so each notice has at most one window. The map is touched only inside
     * asyncExec, that is, on the UI thread.
     */
    private final Map<Notice, Shell> notices = new HashMap<>();
    /** The window's notices, each in a small window at its lower right corner until it is closed or no longer applies. */
    private final Notifications notifications = new Notifications() {
        @Override
        public void show(@NotNull Notice notice) {
            // The description is built on the caller's thread, before the switch to the UI thread.
            final DescriptionBuilder text = new DescriptionBuilder();
            notice.describe(text);
            shell.getDisplay().asyncExec(() -> {
                close(notices.get(notice));
                // Uses the application's notification center when it has one; otherwise a new one
                // is made for this window on each show.
                notices.put(notice, (app.getNotices() != null ? app.getNotices() : new NotificationCenter(uiContext)).show(shell, notice.getTitle(), notice.getSeverity(), text, notice::onLink, null));
            });
        }

        @Override
        public void hide(@NotNull Notice notice, int reason) {
            // Removing the entry first means a later show of the same notice starts fresh; close
            // ignores a null or already disposed shell.
            shell.getDisplay().asyncExec(() -> close(notices.remove(notice)));
        }

        private void close(@Nullable Shell noticeShell) {
            if (noticeShell != null && !noticeShell.isDisposed()) {
                noticeShell.dispose();
            }
        }
    };
    /** The window's notices as shown, for the Notifications list. */
    private final NotificationService notificationService = new NotificationService(notifications);
    /**
     * Gives the diff pane and other components the window's settings, a date format and the
     * window's notifier; its diff source builds a new ViewConfig on each call.
     */
    private final CommitSource commitSource = new CommitSource() {
        @Override
        @NotNull
        public DiffSource getDiffSource() {
            // A new ViewConfig on each call, with a result handler that does nothing.
            return () -> new ViewConfig(new SettingsStore(viewSettings), environmentFactory, result -> {
            }, notificationService);
        }

        @Override
        @NotNull
        public ViewSettings getSettings() {
            return viewSettings;
        }

        @Override
        @NotNull
        public DateFormatter getDateFormatter() {
            // A new SHORT date-and-time format on each call; DateFormat is not thread-safe, so no
            // instance is shared between callers.
            return () -> DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        }

        @Override
        @NotNull
        public Notifier getNotifier() {
            return MainWindow.this.getNotifier();
        }
    };
    private final CommandSettings commandSettings;
    /**
     * The changes the diff pane shows; the Files view listeners fill it, and it is emptied
     * whenever another repository opens.
     */
    private final ChangeList diffChanges = new ChangeList();
    private final DiffViewPane diffPane;
    private final CompareWindows compares;
    private final RepositoryListView repositories;
    private final BranchesView branches;
    private final Composite filesArea;
    /**
     * Shown until the first repository opens; it is a child of filesArea, so it is disposed with
     * the other children then.
     */
    private final Label repositoryLabel;
    /**
     * The View menu's check items for the file filters, in insertion order; showFileOptions reads
     * their checked state.
     */
    private final Map<ActionId, MenuItem> fileOptions = new LinkedHashMap<>();
    /**
     * Factory actions that are added to the Files view of each repository opened later.
     */
    private final List<FactoryAction> fileActions = new ArrayList<>();
    /** The keys of accelerators.yml ("global"); they run the registry's actions while this window is active. */
    private final AcceleratorMap keys;
    /** The ids of the registry's actions the Files view's context menu offers. */
    private final List<ActionId> fileActionIds = new ArrayList<>();
    /** The menu items of the registry's actions, by their ids. */
    private final Map<MenuItem, ActionId> actionItems = new LinkedHashMap<>();
    private final WindowPanel panel;
    /**
     * Maps view ids such as "files" and "output" to their controls; the tab actions and the
     * registry work through it.
     */
    private final WindowManager windowManager;
    private final BookmarkService bookmarks;
    private final TaskRegistry taskRegistry;
    /**
     * The entries the service status button shows; the constructor registers them.
     */
    private final ServiceRegistry services = new ServiceRegistry();
    /**
     * Starts with untracked files shown, matching the View menu's Show Untracked item, which the
     * constructor checks.
     */
    private final WatchManager watchManager = new WatchManager(List.of(ActionIds.SHOW_UNTRACKED));
    private final AccessManager accessManager = new AccessManager();
    /**
     * Disposed together with the shell.
     */
    private final Clipboard clipboard;
    private final CommitController commits;
    private final ConnectionSettings connections;
    /** The actions of the open repository, by id: the menus, the toolbar and the keys run them. */
    @Nullable
    private ViewActionRegistry registry;
    /** The commit messages of this window's Commit dialog; the Log's "Use Branch Description" sets its pending message. */
    private final CommitMessages commitMessages;
    /**
     * Built by buildActions from the registry; while it is null, before a Git repository opens,
     * the key filter lets every key through.
     */
    @Nullable
    private KeyBindings keyBindings;
    /** Tells the inline help panels to show again. */
    private final ChangeListeners inlineHelp = new ChangeListeners();
    /**
     * The open Git repository; null while none is open or while an Hg root is shown, and most
     * actions and getters test it for null.
     */
    @Nullable
    private RepoKey repository;
    /**
     * The Files model of the open repository; the refresh listener compares it with its own model
     * to skip work for a model that was replaced.
     */
    @Nullable
    private RepositoryChanges changes;
    private boolean changesSelectedLast; // the Files table was selected after the split tables: its selection is the one acted on
    @Nullable
    private FilesTab filesTab;
    /**
     * Watches the working tree; closeRefresh closes and clears it when another repository opens
     * and when the shell is disposed.
     */
    @Nullable
    private RepositoryRefresh refresh;
    @Nullable
    private Path hgRoot;
    /** Builds the toolbar of the window's repository again (View > Customize Toolbar in any main window). */
    @Nullable
    private Runnable toolbarInstall;
    /**
     * Set by openHgRepository; the Refresh item uses it only while hgRoot is non-null.
     */
    @Nullable
    private HgRepositoryView hgView;
    private final HgJournal journal;

    /**
     * Builds everything in a fixed order: settings and services first, then the views (the diff
     * pane needs environmentFactory and commitSource), then the menus. The fields that depend on a
     * repository stay null until openRepository runs. The menus are inserted at given positions in
     * the shell's menu bar, so the shell must already have one.
     */
    public MainWindow(@NotNull Shell shell, @NotNull AppContext app) {
        this.shell = shell;
        this.app = app;
        uiContext = new UiContext(shell);
        viewSettings = app.getViewSettings();
        commitMessages = new CommitMessages(viewSettings);
        final GitExecutableSettings executable = new GitExecutableSettings(viewSettings);
        // Settings is only static: the warnings read it without an instance
        performanceChecker = new RefreshPerformanceChecker(() -> RepoLocator.create(executable.getGitExecutable()), null);
        pool = new RepositoryPool(executable::getGitExecutable, RepositoryConfig.DEFAULT);
        taskRunner = new TaskRunner();
        journal = new HgJournal(new MemoryJournalStore(), (requirement, ui) -> app.getPreferences().show("", ui), uiContext, taskRunner);
        commandSettings = new CommandSettings(new SettingsStore(viewSettings));
        bookmarks = new BookmarkService(viewSettings);
        taskRegistry = new TaskRegistry(viewSettings);
        // The clipboard is disposed with the shell, and listOpen(null) takes this window's
        // repository off the application's list when the window closes.
        clipboard = new Clipboard(shell.getDisplay());
        shell.addListener(SWT.Dispose, e -> clipboard.dispose());
        shell.addListener(SWT.Dispose, e -> listOpen(null));
        // Only the global accelerators are kept; buildActions later turns them into keyBindings
        // for the registry's actions.
        keys = AcceleratorConfig.create(Settings.getSettingsDirectory(), new ConfigSource(RepoLocator.create(executable.getGitExecutable())),
                                                             Collections.emptySet()).getGlobalAccelerators();
        // A display-wide KeyDown filter that acts only while this shell is the active one and the
        // event still has doit set. When a binding performs an action, it clears doit so the
        // focused widget does not also handle the key. The modifiers are masked with
        // SWT.MODIFIER_MASK, so Ctrl+Shift+K becomes the stroke CTRL|SHIFT with keyCode 'k'.
        final Listener keyFilter = e -> {
            if (e.doit && shell.getDisplay().getActiveShell() == shell && keyBindings != null
                    && keyBindings.perform(new KeyStroke(e.stateMask & SWT.MODIFIER_MASK, e.keyCode))) {
                e.doit = false;
            }
        };
        shell.getDisplay().addFilter(SWT.KeyDown, keyFilter);
        // Display filters outlive the shell, so this one is removed on dispose.
        shell.addListener(SWT.Dispose, e -> shell.getDisplay().removeFilter(SWT.KeyDown, keyFilter));
        // SSH handling is injected only when the application has an SSH context; otherwise git
        // runs without it.
        final GitEnvironmentCreator environments = new GitEnvironmentCreator(new GitProcessRunner(taskRunner, executable::getGitExecutable,
                app.getSshContext() != null ? new GitSshInjector(app.getSshContext(), SshPrompt.INSTANCE, uiContext) : null), pool);
        environmentFactory = new SharedClientEnvironmentFactory(environments, false, uiContext);
        output = new OutputController(app, new ChangeEventBus());
        output.setNotifications(notificationService);
        jobs = new GitJobRunner(environmentFactory, taskRunner, uiContext, (path, node, done) -> ImageLoader.asyncExec(() -> getRefresher().refreshAll()), output, app.getGitCheck(), executable);
        panel = WindowPanel.create(shell);
        // The horizontal sash holds the left column (repositories above branches) and the right
        // column, which stacks files, changes, message, outgoing and output.
        final SashForm main = new SashForm((Composite) panel.getControl(), SWT.HORIZONTAL);
        main.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        final SashForm left = new SashForm(main, SWT.VERTICAL);
        repositories = new RepositoryListView(left, new RepoListModel(), this::openRepository,
                new RecentRepositories(viewSettings, new SettingsStore(viewSettings)), RepoLocator.create(executable.getGitExecutable()), uiContext);
        branches = new BranchesView(left, commitSource.getDiffSource().getConfig(), uiContext);
        final SashForm sash = new SashForm(main, SWT.VERTICAL);
        filesArea = new Composite(sash, SWT.NONE);
        filesArea.setLayout(new FillLayout());
        repositoryLabel = new Label(filesArea, SWT.WRAP);
        repositoryLabel.setText("No repository open.");
        diffPane = new DiffViewPane(new DiffSettings(), this, new ViewPreferences(), new EventRegistry(), new ContentOptions(StandardCharsets.UTF_8, false),
                environmentFactory, taskRunner,
                error -> {
                    if (!shell.isDisposed()) {
                        MessageBox.showError("dgDiffFailed", "Changes", "Could not show the changes: " + error.getMessage(), null, false, uiContext);
                    }
                },
                commitSource, new DiffActions(List.of()), uiContext);
        final Composite diffControl = diffPane.createControl(sash, control -> {
        });
        diffPane.initializeLoaders(diffChanges, environmentFactory, new ContentsFactory(), () -> RenderOptions.DEFAULT, new DiffActionsBinding(List.of()));
        compares = new CompareWindows(commandSettings.getCompareSettings(), viewSettings, inlineHelp);
        messageView = new Text(sash, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY);
        outgoingView = new org.eclipse.swt.widgets.List(sash, SWT.V_SCROLL);
        final Control outputControl = output.createPanel(ViewIds.getOutputViewId(), new PanelInstances()).create(sash);
        final ToolBarModel outputActions = new ToolBarModel();
        outputActions.add(output.getOutputAction());
        output.updateToolbar(outputActions, UpdateState.ITEMS);
        // Five weights for the five children of sash, in creation order: files 3, changes 3,
        // message 1, outgoing 1, output 1. SWT rejects an array whose length differs from the
        // child count.
        sash.setWeights(3, 3, 1, 1, 1);
        // The left column gets a quarter of the width and the right column three quarters.
        main.setWeights(1, 3);
        // The keys are the view ids the window manager and its actions use, in insertion order.
        final Map<String, Control> views = new LinkedHashMap<>();
        views.put("directories", repositories.getControl());
        views.put("branches", branches.getControl());
        views.put("files", filesArea);
        views.put("changes", diffControl);
        views.put("message", messageView);
        views.put("outgoing", outgoingView);
        views.put(ViewIds.getOutputViewId(), outputControl);
        windowManager = new WindowManager(views);
        // The status button shows these entries; followServices polls them, and "Refresh" reports
        // true while a watcher exists.
        services.register("Background fetch", new OpenRepositories(this)::isAutoFetchEnabled);
        services.register("Refresh", () -> refresh != null);
        followServices();
        final Menu edit = addMenu("&Edit", 0);
        addItem(edit, "&Preferences...", SWT.PUSH, () -> app.getPreferences().show("", uiContext));
        // F5 refreshes a shown Hg view. For a Git repository with a Files context, it also starts
        // a refresh task and rescans nested repositories with the same settings openRepository
        // uses.
        addItem(edit, "&Refresh\tF5", SWT.PUSH, () -> {
            if (hgView != null && hgRoot != null) {
                hgView.refresh();
            }
            // getContext returns a FilesContext, which is a SelectionModel, only while a Git
            // repository and its Files tab exist, so repository is non-null in this branch.
            if (refresh != null && getContext() instanceof SelectionModel selection) {
                new RepoRefreshTask(selection, refresh).start();
                // nested repositories made since the repository was opened
                new RepoScanTask(refresh.getNode(), new RepoScanSettings(repositories.getNested(repository.getPath()), 3), taskRunner, new TreeSource(), uiContext).perform();
            }
        }).setAccelerator(SWT.F5);
        addItem(edit, "&Find Action...", SWT.PUSH, () -> ActionSearchDialog.open(actionItems, registry, uiContext));
        final Menu view = addMenu("&View", 1);
        for (ActionId option : List.of(ActionIds.FLAT_VIEW, ActionIds.SHOW_UNTRACKED, ActionIds.SHOW_IGNORED, ActionIds.SHOW_UNCHANGED)) {
            // Each item shows its action id as text, and toggling any of them reapplies all the
            // file filters.
            fileOptions.put(option, addItem(view, option.getId(), SWT.CHECK, this::showFileOptions));
        }
        // Checked from the start to match watchManager, which is created with untracked files
        // shown.
        fileOptions.get(ActionIds.SHOW_UNTRACKED).setSelection(true);
        new MenuItem(view, SWT.SEPARATOR);
        // The compact and whitespace options are check items whose state is reread from their
        // action each time the View menu opens.
        for (ActionBase diffOption : List.of(diffPane.createCompactAction(), diffPane.createWhitespaceAction())) {
            final MenuItem item = addItem(view, diffOption.getText(), SWT.CHECK, diffOption::start);
            view.addListener(SWT.Show, e -> item.setSelection(diffOption.isChecked())); // also when the toolbar switched it
        }
        // F8 and Shift+F8 step through the diff pane's changes; the tab in the text only displays
        // the key, and setAccelerator binds it.
        addItem(view, "&Next Change\tF8", SWT.PUSH, () -> selectChange(1)).setAccelerator(SWT.F8);
        addItem(view, "&Previous Change\tShift+F8", SWT.PUSH, () -> selectChange(-1)).setAccelerator(SWT.SHIFT | SWT.F8);
        // A null entry in these id lists becomes a separator, as addAction handles null.
        for (ActionId id : Arrays.asList(ActionIds.SHOW_LINE_NUMBERS, ActionIds.CHANGE_FILTER, ActionIds.CHANGE_SORT, ActionIds.CHANGE_EXPAND, ActionIds.CHANGE_COLLAPSE,
                                   ActionIds.SHOW_DIFF, ActionIds.SHOW_CHANGES, ActionIds.COMPARE_WITH_HEAD, ActionIds.COMPARE_WITH_INDEX, null,
                                   ActionIds.PERSPECTIVE_MAIN, ActionIds.PERSPECTIVE_REVIEW, ActionIds.RESET_LAYOUT, ActionIds.MAXIMIZE_VIEW, ActionIds.SHOW_BRANCHES_VIEW,
                                   ActionIds.SHOW_CHANGES_VIEW, ActionIds.SHOW_DIRECTORIES_VIEW, ActionIds.SHOW_FILES_VIEW, ActionIds.SHOW_OUTPUT_VIEW, ActionIds.SHOW_MESSAGE_VIEW, ActionIds.SHOW_OUTGOING_VIEW,
                                   TabActionIds.NEXT_TAB, TabActionIds.PREVIOUS_TAB, TabActionIds.CLOSE_TAB, null, ActionIds.CUSTOMIZE_TOOLBAR, ActionIds.NOTIFICATIONS,
                                   ActionIds.OPERATION_LOG, ActionIds.ACCESS, ActionIds.WORKING_TREE_STATE)) {
            addAction(view, id);
        }
        for (ActionId id : Arrays.asList(ActionIds.COPY_PATH, ActionIds.COPY_NAME, ActionIds.SHOW_IN_EXPLORER, ActionIds.OPEN_FILE, ActionIds.OPEN_EXTERNAL, ActionIds.DOWNLOAD_FILES,
                                   ActionIds.DOWNLOAD, null, ActionIds.BOOKMARK_ADD, ActionIds.BOOKMARK_REMOVE, ActionIds.BOOKMARK_RENAME, ActionIds.BOOKMARK_CLEAR,
                                   ActionIds.NAVIGATE, null, ActionIds.SEARCH, ActionIds.LOG_FILTER, ActionIds.GOTO_COMMIT, ActionIds.JUMP_TO_LOG, ActionIds.SHOW_LOG, null,
                                   ActionIds.USE_CASE_MENU, ActionIds.POPUP_MENU, ActionIds.RUN_TASK, ActionIds.TASK_LIST)) {
            addAction(edit, id);
        }
        // Inserting File at index 0 pushes Edit and View to the right, giving File, Edit, View.
        // Starting from an empty bar, the later indexes 3 to 8 then place Local, Branch, Remote,
        // Stash, Repository and Hosting in that order, and Help goes last.
        repositories.addFileMenuItems(addMenu("&File", 0));
        final Menu local = addMenu("&Local", 3);
        // Created before buildActions can run, since buildActions passes it to the registry's
        // services.
        commits = new CommitController(this, jobs, new AmendSupport(), null, () -> new IdentityDialog(uiContext).open());
        for (ActionId id : List.of(ActionIds.COMMIT, ActionIds.STAGE, ActionIds.STAGE_ALL, ActionIds.UNSTAGE, ActionIds.REVERT, ActionIds.RESOLVE, ActionIds.REMOVE)) {
            // These ids also go to fileActionIds, so each repository's Files view gets the
            // registry's context action for them.
            addFileAction(local, id);
        }
        // The factory actions go to fileActions as well, and each newly opened Files view receives
        // them.
        addFileAction(local, new MoveFileFactory(this));
        addFileAction(local, new IndexFlagFactory(this, false));
        addFileAction(local, new IndexFlagFactory(this, true));
        addFileAction(local, new UndoCommitFactory(this));
        for (ActionId id : List.of(ActionIds.IGNORE, ActionIds.SHOW_HISTORY, ActionIds.BLAME, ActionIds.OPEN_LOG)) {
            addFileAction(local, id);
        }
        addFileAction(local, new RevisionFactory(this));
        addAction(local, ActionIds.EXPORT_PATCH);
        addFileAction(local, new AbortActionFactory("Abort...", new AbortOperationAction(id -> "Abort", this)));
        final Menu branch = addMenu("&Branch", 4);
        for (ActionFactory factory : List.of(new CheckoutFactory(this, false), new CheckoutFactory(this, true), new AddBranchFactory(this),
                                             new RenameBranchFactory(this), new DeleteBranchFactory(this))) {
            // on the Branches view's context menu too; they work on its selection
            addActionItem(branch, branches.addAction(factory));
        }
        for (ActionId id : List.of(ActionIds.MERGE, ActionIds.RESET, ActionIds.RESET_TO)) {
            addAction(branch, id);
        }
        addAction(branch, new AddTagFactory(this));
        addAction(branch, new SetUpstreamFactory(this));
        addAction(branch, new SubtreeFactory(this));
        final ProviderState accounts = ProviderState.of(viewSettings);
        // Must be set before the merge and pull request factories below and before
        // refreshPullRequests, all of which use it.
        connections = new ConnectionSettings(app, environments, new HttpConfig(null), new RequestLogger(), CertificateStore.getShared(), accounts);
        for (ActionId id : List.of(ActionIds.REBASE, ActionIds.REBASE_CONTINUE, ActionIds.PUSH_BINDING, ActionIds.PULL_REQUEST_CREATE, ActionIds.PULL_REQUEST_REVIEW,
                                   ActionIds.PULL_REQUEST_COMMENT)) {
            addAction(branch, id);
        }
        addAction(branch, new MergeRequestMergeFactory(this, connections));
        addAction(branch, new CreateMergeRequestFactory(this, connections));
        addAction(branch, new MergePullRequestFactory(this, connections));
        final MenuItem gitFlowItem = new MenuItem(branch, SWT.CASCADE);
        gitFlowItem.setText("Git-&Flow");
        gitFlowItem.setMenu(new Menu(shell, SWT.DROP_DOWN));
        // The first entry has a null kind; each kind then gets two entries, with the flag false
        // and then true.
        addAction(gitFlowItem.getMenu(), new GitFlowFactory(this, null, false));
        for (String kind : List.of("feature", "release", "hotfix")) {
            addAction(gitFlowItem.getMenu(), new GitFlowFactory(this, kind, false));
            addAction(gitFlowItem.getMenu(), new GitFlowFactory(this, kind, true));
        }
        final Menu remote = addMenu("&Remote", 5);
        for (ActionId id : List.of(ActionIds.REMOTE_ADD, ActionIds.REMOTE_EDIT, ActionIds.REMOTE_RENAME, ActionIds.REMOTE_PROPERTIES, ActionIds.REMOTE_REMOVE)) {
            addAction(remote, id);
        }
        for (ActionId id : List.of(ActionIds.FETCH, ActionIds.PULL, ActionIds.PUSH, ActionIds.PUSH_MENU, ActionIds.SYNC)) {
            addAction(remote, id);
        }
        // One entry for each Kind value.
        for (SvnJobFactory.Kind kind : SvnJobFactory.Kind.values()) {
            addAction(remote, new SvnJobFactory(this, kind));
        }
        final Menu stash = addMenu("&Stash", 6);
        for (ActionId id : List.of(ActionIds.STASH_SAVE, ActionIds.STASH_APPLY, ActionIds.STASH_POP, ActionIds.STASH_DROP, ActionIds.STASH_RENAME, ActionIds.STASH_SHOW)) {
            addFileAction(stash, id);
        }
        final Menu repositoryMenu = addMenu("&Repository", 7);
        final WindowRepositories windowRepositories = new WindowRepositories(this::openRepository);
        windowRepositories.addListener(repositories);
        addAction(repositoryMenu, new AbortActionFactory("Add Worktree...", new AddWorktreeAction(windowRepositories, this), windowRepositories));
        addAction(repositoryMenu, new AbortActionFactory("Prune Worktrees...", new PruneWorktreesAction(windowRepositories, this), windowRepositories));
        addAction(repositoryMenu, new RemoveWorktreeFactory(this, windowRepositories));
        for (SubmoduleFactory.Job job : SubmoduleFactory.Job.values()) {
            addAction(repositoryMenu, new SubmoduleFactory(this, job));
        }
        addAction(repositoryMenu, new SubmoduleUpdateFactory(this));
        addAction(repositoryMenu, ActionIds.CLEAN);
        addAction(repositoryMenu, new GcFactory(this));
        // The step runs pack-refs for the job's repository with the flag true and the job's
        // monitor, and returns null.
        addAction(repositoryMenu, new RepoJobFactory(this, "Pack Refs") {
            @Override
            @NotNull
            protected Step ask(@NotNull GitFlowContext repo, @NotNull SelectionModel selection, @NotNull UiContext ui) {
                return (env, monitor) -> {
                    new PackRefsCommand(env.getRepoKey(), env).packRefs(true, monitor);
                    return null;
                };
            }
        });
        // Refreshes the journal of the shown Hg root, or else of the Git repository. When done, it
        // recomputes the journal and reports the number of entries for that root on the UI thread.
        addItem(repositoryMenu, "Refresh &Journal", SWT.PUSH, () -> {
            final Path root = hgRoot != null ? hgRoot : repository != null ? repository.getPath() : null; // a Git repository: the "Refreshing" error
            if (root != null) {
                journal.refresh(root, true, () -> ImageLoader.asyncExec(() -> {
                    journal.recompute();
                    MessageBox.showInfo("sgJournalRefreshed", "Journal", "Unpublished root commits of " + root.getFileName() + ": " + journal.getEntries(root).size(),
                                        String.valueOf(journal.getEntries(root)), false, uiContext);
                }));
            }
        });
        final MenuItem lfsItem = new MenuItem(repositoryMenu, SWT.CASCADE);
        lfsItem.setText("&LFS");
        final Menu lfs = new Menu(shell, SWT.DROP_DOWN);
        lfsItem.setMenu(lfs);
        for (ActionId id : List.of(ActionIds.LFS_INSTALL, ActionIds.LFS_TRACK, ActionIds.LFS_UNTRACK, ActionIds.LFS_PULL, ActionIds.LFS_PUSH, ActionIds.LFS_PRUNE,
                                   ActionIds.LFS_STATUS)) {
            addAction(lfs, id);
        }
        addFileAction(lfs, ActionIds.LFS_LOCK);
        addFileAction(lfs, ActionIds.LFS_UNLOCK);
        addActionItem(remote, branches.addAction(new GerritPushFactory(this)));
        HostingProviders.registerAll();
        // what an account's operation found goes to the output view, as a "Hosting" entry
        ProviderFactory.createController(new ProviderRegistry(accounts), taskRunner, new ProgressLog(new java.io.StringWriter() {
                    @Override
                    public void flush() {
                        // A flush writes the buffered text, without trailing whitespace, as one
                        // finished output entry. It then empties the buffer, so the next flush
                        // reports only new text. Without a target, the buffered text is dropped.
                        final CommandOutputTarget target = output.startCommand(new CommandSpec("Hosting"));
                        if (target != null) {
                            target.onOutput(toString().stripTrailing());
                            target.finish(null, false);
                        }
                        getBuffer().setLength(0);
                    }
                }),
                error -> MessageBox.showError("sgHostingFailed", "Hosting", error.getMessage(), null, false, uiContext), uiContext).fillOnShow(addMenu("&Hosting", 8));
        final Menu help = addMenu("&Help", shell.getMenuBar().getItemCount());
        // The help address comes from the "help.url" setting, with a built-in default.
        addItem(help, "&Online Help", SWT.PUSH, new OpenInWebBrowserAction(Settings.getString("help.url", "https://docs.example/doc/display/SG/"))::start);
        addItem(help, "Show All &Inline Help", SWT.PUSH, () -> InlineHelp.enableInlineHelp(viewSettings, inlineHelp));
        addItem(help, "Check for &Updates...", SWT.PUSH, () -> new UpdateChecker(ProductNames.getProductName(), new HttpConfig(null), app.getUpdateSource(), uiContext)
                .start(ExecutionMode.DEFAULT));
        addItem(help, "&License...", SWT.PUSH, () -> new LicenseDialog(app, app.getLicenses(), uiContext).open());
        addItem(help, "Send &Feedback...", SWT.PUSH, () -> new SystemDetailsFeedback("license.Type", BuildInfo.of(SystemEnvironment.getInstance()), taskRunner, null, null)
                .start());
        // Stores this object on the shell so that MainWindow.of can find it, for example from
        // another window's toolbar listener.
        shell.setData(MainWindow.class.getName(), this);
        // Stops the watcher when the window closes.
        shell.addListener(SWT.Dispose, e -> closeRefresh());
        shell.layout();
    }

    /** Reads the pull requests (GitHub) and merge requests (GitLab) of the repository's remotes in the background; {@code shown} gets them, {@code comments} the pull requests' comments, on the UI thread. */
    public void refreshPullRequests(@NotNull RepoKey repo, @NotNull java.util.function.Consumer<java.util.Collection> shown, @Nullable java.util.function.Consumer<java.util.Collection> comments) {
        // The whole read runs on the task runner, including the calls to shown and comments.
        taskRunner.execute(() -> {
            final RepoConfig config = pool.open(repo.getPath());
            final ApiSession session;
            try {
                session = new ApiSession(repo, RepoRefs.load(config));
            } finally {
                pool.close(config); // the refresh waits for the UI thread, which may be opening a repository
            }
            final java.util.Map<AbstractProvider, java.util.Collection<?>> lists = new java.util.LinkedHashMap<>(); // each provider's latest list; all are shown
            try {
                for (AbstractProvider provider : List.of(new GitHubSupport(connections), new GitLabMergeRequestRefreshProvider(connections))) {
                    // A provider runs only if it accepts the session's working tree and has
                    // configuration for the session.
                    if (provider.acceptsResource(session.getWorkingTree()) && provider.hasConfiguration(session, connections)) {
                        provider.createRefresher(session, false, null, getEnvironment(), new Options() {
                            @Override
                            public void setPullRequests(@NotNull ApiSession s, @Nullable java.util.Collection requests, boolean complete, @Nullable String message) {
                                if (requests != null) {
                                    lists.put(provider, requests);
                                    // Each report replaces that provider's entry, and shown
                                    // receives the concatenation of every provider's latest list:
                                    // two requests from the first provider and three from the
                                    // second give five items. A null list keeps the previous one.
                                    shown.accept(lists.values().stream().flatMap(java.util.Collection::stream).toList());
                                }
                            }

                            @Override
                            public void setComments(@NotNull ApiSession s, @NotNull java.util.Collection read) {
                                if (comments != null) {
                                    comments.accept(read);
                                }
                            }
                        }, connections, uiContext).refresh(ProgressMonitor2.DEFAULT, CancelFlag.NONE);
                    }
                }
            } catch (CancellationChecker | RuntimeException e) {
                LOG.warn("Reading the pull requests of " + repo + " failed: " + e.getMessage(), e);
            }
        });
    }

    /**
     * For a Log window of this main window: starts reading the pull requests of the Log's
     * repository and adds this window's commit and file actions to the Log, in the order of these
     * calls.
     */
    @Override
    public void addLogActions(@NotNull LogWindow log) {
        refreshPullRequests(log.getRepository(), log::showPullRequests, log::showComments);
        log.addAction(new FlagFactory(this, true));
        log.addAction(new FlagFactory(this, false));
        log.addAction(new ExportPatchFactory(this));
        log.addAction(new BranchCheckoutFactory(this, log));
        log.addAction(new PushUpToFactory(this));
        log.addAction(new RevisionFactory(this));
        log.addAction(new CopyCommitFactory(false));
        log.addAction(new CopyCommitFactory(true));
        log.addFileAction(new SaveFileAsFactory(this));
        log.addFileAction(new CompareWithLocalFactory(this, compares));
        log.addFileAction(new ActionFactory() { // the path display of the selected file (DisplayActionFactory.forFile) on the clipboard
            @NotNull
            @Override
            public String getText() {
                return "Copy File Path";
            }

            @Nullable
            @Override
            public Runnable create(@NotNull ActionContext context) {
                // A null result means no action for a context that is not a SelectionModel.
                return context instanceof SelectionModel selection ? DisplayActionFactory.forFile(selection, shell.getDisplay())::start : null;
            }
        });
        log.addFileAction(new ActionFactory() { // DeepGit on the selected file as the selected commit has it (DeepGitTask)
            @NotNull
            @Override
            public String getText() {
                return "Investigate in DeepGit";
            }

            @Nullable
            @Override
            public Runnable create(@NotNull ActionContext context) {
                final FileChange file = context instanceof SelectionModel model ? model.getSelectedFileChange() : null;
                final List<?> commits = file != null ? ((SelectionModel) context).getCommits(false, false) : List.of();
                // Requires exactly one selected commit and an open Git repository in this window;
                // a file selected across two commits gives null.
                return commits.size() != 1 || repository == null ? null : () -> taskRunner.execute(() -> {
                    try {
                        // Runs on the task runner. A window that the task returns is shown on the
                        // UI thread, and a GitException2 becomes an error box there.
                        final EdtTask window = new DeepGitTask(Range.toPath(repository.getPath(), file.getPath()), null, ((TreeItem) commits.get(0)).getCommitId(),
                            new com.miratra.norterex.AppServicesContext(app, new com.miratra.norterex.CoreServices(Settings.getSettingsDirectory()), taskRunner, uiContext),
                            error -> LOG.warn("DeepGit: " + error.getMessage(), error)).run(CommandResult.NONE, CancelFlag.NONE, uiContext);
                        if (window != null) {
                            ImageLoader.asyncExec(() -> window.runInEdt(uiContext));
                        }
                    } catch (GitException2 e) {
                        ImageLoader.asyncExec(() -> MessageBox.showError("sgDeepGitFailed", "DeepGit", e.getMessage(), null, false, uiContext));
                    }
                });
            }
        });
        for (ActionFactory factory : List.of(IssueActions.open(), IssueActions.copyId(), IssueActions.copyUrl(), IssueActions.refresh(log))) {
            log.addAction(factory);
        }
        for (ActionFactory factory : List.of(new CherryPickFactory(this), new RevertCommitFactory(this), new InteractiveRebaseAction(this), new ModifyCommitFactory(this),
                                             new SplitCommitFactory(this), new RewordFactory(this), new EditAuthorFactory(this), new SquashFactory(this),
                                             new DropCommitFactory(this), new ContextMoveCommitFactory(false, this), new ContextMoveCommitFactory(true, this),
                                             new AuthorDateFactory(this), new CommitDateFactory(this), new DatesFactory(this), new RebaseFactory(this),
                                             new RebaseContinueFactory(this))) {
            log.addAction(factory);
        }
        log.addAction(new AddBookmarkFactory(this));
        log.addAction(new CopyMessageAction(log, clipboard));
        log.addAction(new ActionFactory() { // the selected branch's description (branch.<name>.description) becomes the next commit's message
            @NotNull
            @Override
            public String getText() {
                return "Use Branch Description as Commit Message";
            }

            @Nullable
            @Override
            public Runnable create(@NotNull ActionContext context) {
                // Uses the primary branch of the single selected node. A missing node, a non-local
                // branch or an absent description yields null.
                final GraphNode2 node = context instanceof SelectionModel model ? model.getNode(false, false, true) : null;
                final BranchName branch = node != null ? GraphNode2.getPrimaryBranch(node) : null;
                final String description = branch != null && branch.isLocal()
                    ? ((SelectionModel) context).getContext(false).getConfig().getString("branch", branch.getName(), "description") : null;
                if (description == null) {
                    return null;
                }
                // The node gets the description as soon as create is called, whether or not the
                // returned action is then started.
                node.setDescription(description);
                return new BranchDescriptionAction(MainWindow.this, (SelectionModel) context, log.getLoader(), commitMessages, viewId -> {}, false)::start;
            }
        });
        log.addAction(new BranchesViewAction(this, windowManager));
        log.addFileAction(new CommitsOpenFileAction(log, this));
        log.addFileAction(new CommitsOpenExternalAction(log, this));
        log.addFileAction(new CommitsBlameFactory(this));
    }

    /** A Mercurial repository: its branches, tags, bookmarks and Log take the Files view's place; the Git views are emptied. */
    private boolean openHgRepository(@NotNull Path root) {
        // listOpen runs while repository and hgRoot still hold the previous root, so that root is
        // removed before the new one is added.
        listOpen(root);
        repository = null;
        changes = null;
        filesTab = null;
        hgRoot = root;
        repositories.open(root);
        branches.setRepository(null);
        // Stops watching the previous Git repository; an Hg root gets no watcher.
        closeRefresh();
        diffChanges.setChanges(new ArrayList<>());
        // Disposing every child also disposes repositoryLabel and any earlier Files tab or Hg
        // view.
        for (Control child : filesArea.getChildren()) {
            child.dispose();
        }
        hgView = new HgRepositoryView(filesArea, root, commitSource);
        journal.refresh(root, false, null);
        filesArea.layout(true, true);
        // The title is the root's folder name followed by the program's name.
        shell.setText(root.getFileName() + " - NorteRex");
        return true;
    }

    /** The Mercurial repository open in the window, if one is. */
    @Nullable
    public Path getHgRoot() {
        return hgRoot;
    }

    /** Reads HEAD's message into the message view and the commits of HEAD its upstream lacks into the outgoing view. */
    private void showCommits(@NotNull Path workTree) {
        // Returns without doing anything once the views are disposed.
        if (messageView.isDisposed()) {
            return;
        }
        // Cleared first, so a read error leaves the list empty while the message view keeps its
        // earlier text.
        outgoingView.removeAll();
        try (org.eclipse.jgit.api.Git git = org.eclipse.jgit.api.Git.open(workTree.toFile())) {
            final org.eclipse.jgit.lib.ObjectId head = git.getRepository().resolve("HEAD");
            // Null when the current branch has no upstream, or when HEAD is detached; then only
            // the message is shown.
            final org.eclipse.jgit.lib.BranchTrackingStatus tracking = org.eclipse.jgit.lib.BranchTrackingStatus.of(git.getRepository(), git.getRepository().getBranch());
            messageView.setText(head != null ? git.getRepository().parseCommit(head).getFullMessage() : "");
            if (head != null && tracking != null) {
                // Like "git log HEAD ^upstream": two local commits that are not yet pushed give
                // two rows, each with a 7-character id and the commit's subject.
                git.log().add(head).not(git.getRepository().resolve(tracking.getRemoteTrackingBranch())).call()
                   .forEach(commit -> outgoingView.add(commit.abbreviate(7).name() + "  " + commit.getShortMessage()));
            }
        }
        catch (IOException | org.eclipse.jgit.api.errors.GitAPIException e) {
            LOG.warn("Cannot read the commits of " + workTree + ": " + e.getMessage());
        }
    }

    /** The main window of the shell, if it is one. */
    @Nullable
    public static MainWindow of(@NotNull Shell shell) {
        // Null for shells this constructor never ran on, since they have no entry under this key.
        return (MainWindow) shell.getData(MainWindow.class.getName());
    }

    /**
     * Opens the repository of the working tree {@code dir}, adding it to the repositories list: its files with their states
     * in the Files view, kept up to date with the disk; a folder that is not one is refused with an error.
     */
    public boolean openRepository(@NotNull Path dir) {
        // Normalising makes "/a/b/../c" and "/a/c" the same path for the list, the pool and the
        // title.
        final Path workTree = dir.toAbsolutePath().normalize();
        // A folder without a Git dir that is an Hg repository goes to openHgRepository; a folder
        // with both is opened as Git.
        if (RepoConfig.findGitDir(workTree) == null && RepoGraph.isRepository(workTree)) {
            return openHgRepository(workTree);
        }
        if (!RepoConfig.isRepository(workTree, RepoLocator.create(new GitExecutableSettings(viewSettings).getGitExecutable()))) {
            MessageBox.showError("dgNotARepository", "Open Repository", workTree + " is not a Git repository.", null, false, uiContext);
            return false;
        }
        // As in openHgRepository, the previous root is taken off the application's list before the
        // new one is added.
        listOpen(workTree);
        hgRoot = null;
        repository = new RepoKey(workTree);
        repositories.open(workTree);
        showCommits(workTree);
        // reopened at the next start (Preferences > General)
        new RecentRepositories(viewSettings, new SettingsStore(viewSettings)).setLastRepositoryPath(workTree);
        branches.setRepository(repository);
        // The branches view receives the pull requests from the background task; comments are not
        // requested.
        refreshPullRequests(repository, branches::showPullRequests, null);
        performanceChecker.checkRepository(workTree);
        // The old watcher must close before the new one is created below.
        closeRefresh();
        diffChanges.setChanges(new ArrayList<>()); // the diff of the repository shown before
        for (Control child : filesArea.getChildren()) {
            child.dispose();
        }
        // changes is set before the Files tab is built, so FilesContext and the listeners below
        // see the new model.
        final RepositoryChanges model = new RepositoryChanges(repository, pool, taskRunner, commandSettings);
        changes = model;
        // The config is needed only while the tab is built; the finally block closes it even if
        // building throws.
        final RepoConfig config = pool.open(workTree);
        final RepoServices repoServices;
        try {
            repoServices = new RepoServices(new WorkTreeState(workTree, config.getEnvironment(), config.getConfig(), config.getIndex()), commitSource.getDiffSource(),
                                            jobs.getOperationLog());
            filesTab = new FilesTab(model, new FileColumnFactory(), repoServices, commitSource, this, diffPane);
            filesTab.create(filesArea);
            filesTab.setTreeSelection(GitFlowContext.create(workTree, config));
        }
        finally {
            pool.close(config);
        }
        // Applies the View menu's filters to the new tab and model before any listener is
        // attached.
        showFileOptions();
        final GitFilesSplitPanel files = filesTab.getFileListModel();
        // A selection in the Files table marks that table as the last one used; the diff pane gets
        // every item and that table's selection.
        files.addChangeListener(() -> {
            changesSelectedLast = false;
            diffChanges.setChanges(new ArrayList<>(files.getItems()));
            diffChanges.setSelectedChanges(new ArrayList<>(files.getSelection()));
        });
        // A selection in the split tables marks them as the last one used instead;
        // FilesContext.getSelectedFiles uses this flag to choose which selection actions work on.
        model.addSelectionListener(() -> {
            changesSelectedLast = true;
            diffChanges.setChanges(new ArrayList<>(files.getItems()));
            diffChanges.setSelectedChanges(new ArrayList<>(model.getSelection()));
        });
        // The factory actions come first, buildActions then adds the registry's context actions,
        // and Show Changes is added last.
        fileActions.forEach(files::addAction);
        buildActions(model, files, repoServices);
        files.addAction(new ActionBase("Show Changes") {
            @Override
            protected void perform() {
                for (Object change : files.getSelection()) {
                    // In Index view mode, each selected file compares HEAD with the Index;
                    // otherwise the Index with the working-tree file.
                    compareChange((GitFileChange) change, diffPane.getViewMode() == ViewMode.INDEX);
                }
            }
        });
        filesArea.layout(true, true);
        try {
            refresh = new RepositoryRefresh(workTree, pool, RepoLocator.create(new GitExecutableSettings(viewSettings).getGitExecutable()), environmentFactory,
                                            commandSettings, viewSettings);
            refresh.addListener(data -> {
                // The models refresh on the listener's thread; only the view updates below go
                // through runInUi.
                model.refresh();
                branches.refresh();
                final GitFlowContext head = new FilesContext(new RepoRef(workTree), files).getContext(false); // read here, not on the UI thread a job may wait for
                ImageLoader.runInUi(() -> {
                    showCommits(workTree);
                    if (changes == model) { // the state label's branch follows checkouts
                        filesTab.setTreeSelection(head);
                    }
                    Arrays.stream(Display.getDefault().getShells()).filter(s -> LogWindow.of(s) != null) // its Log windows: a new or dropped stash
                        .forEach(s -> LogWindow.of(s).refresh(workTree, Category.log, false));
                }, null);
            });
            // Scans for nested repositories once the watcher exists. If the watcher can't be
            // created, the failure is only logged and the window runs without automatic refresh.
            new RepoScanTask(refresh.getNode(), new RepoScanSettings(repositories.getNested(workTree), 3), taskRunner, new TreeSource(), uiContext).perform();
        }
        catch (IOException e) {
            LOG.warn("Cannot watch " + workTree + ": " + e.getMessage());
        }
        // The first load of the Files view runs after every listener above is attached.
        model.refresh();
        shell.setText(repository.getName() + " - NorteRex");
        return true;
    }

    /** The services tell nobody when they change (the refresh, background.fetch from a hint or Preferences): the status button reads them each second. */
    private void followServices() {
        // Reschedules itself every 1000 ms while the shell lives, and calls updateState only when
        // the status text differs from the button's, for example after a watcher starts or closes.
        shell.getDisplay().timerExec(1000, () -> {
            final ActionBase status = registry != null && !shell.isDisposed() ? registry.getAction(ActionIds.SERVICE_STATUS) : null;
            if (status != null && !services.getStatusText().equals(status.getText())) {
                status.updateState();
            }
            if (!shell.isDisposed()) {
                followServices();
            }
        });
    }

    /** The repository the window shows is in the application's repositories list (Window > Tools) until another takes its place or the window closes. */
    private void listOpen(@Nullable Path root) {
        // Removes whichever root is shown now, Git or Hg, and then adds the new one; with null, as
        // on dispose, only the removal happens.
        final Path shown = repository != null ? repository.getPath() : hgRoot;
        if (shown != null) {
            app.getRepoModel().remove(new OpenRepositories.OpenRepository(shown));
        }
        if (root != null) {
            app.getRepoModel().add(new OpenRepositories.OpenRepository(root), null);
        }
    }

    /** Compares the file with its previous state in a compare window: HEAD with the Index for the Index table, else the Index with the working tree file. */
    private void compareChange(@NotNull GitFileChange change, boolean index) {
        final Range path = change.getPath();
        final IndexChange staged = change.getIndexChange();
        final RepoConfig config = pool.open(repository.getPath());
        final CommitId head;
        try {
            head = config.getHeadCommit();
        }
        finally {
            pool.close(config);
        }
        // In working-tree mode, the before side is the Index at the old path when the file was
        // renamed. In Index mode, it is HEAD at the path the staged change was renamed from, or no
        // side at all when HEAD does not exist.
        final DiffSide before = !index ? new DiffSide(SideKind.INDEX, change.getOldPath() != null ? change.getOldPath() : path, false)
                : head == null ? null : DiffSide.ofCommit(head, staged != null && staged.getRenamedFrom() != null ? staged.getRenamedFrom() : path, false);
        final DiffSide after = index ? new DiffSide(SideKind.INDEX, path, false) : DiffSide.ofLocalFile(path);
        // After the compare job finishes, the repository is refreshed; an error shows a message
        // box.
        jobs.submit(new CompareRequest(List.of(new DiffPair<>(before, after)), compares, repository, true, environmentFactory,
                                       (repo, file) -> getRefresher().refreshAll(),
                                       error -> MessageBox.showError("dgCompareFailed", "Compare", error.getMessage(), null, false, uiContext)));
    }

    /** Selects the next ({@code direction} 1) or previous (-1) changed file and shows its diff. */
    @Override
    public void selectChange(int direction) {
        // Only Git file changes found by the diff pane are selected in the Files view.
        final FileChange change = diffPane.findChange(direction);
        if (change instanceof GitFileChange && filesTab != null) {
            filesTab.getFileListModel().selectChange((GitFileChange) change);
        }
    }

    private void showFileOptions() {
        if (filesTab != null) {
            // The five state filters are always on, and the checked View items are added: with
            // only Show Untracked checked, the list has six ids.
            final List<ActionId> enabled = new ArrayList<>(List.of(ActionIds.SHOW_STAGED, ActionIds.SHOW_MODIFIED, ActionIds.SHOW_CONFLICTED, ActionIds.SHOW_NEW,
                                                                    ActionIds.SHOW_DELETED));
            fileOptions.forEach((option, item) -> {
                // Every option updates watchManager, checked or not, so unchecking an item hides
                // that state again.
                watchManager.setShown(option, item.getSelection());
                if (item.getSelection()) {
                    enabled.add(option);
                }
            });
            filesTab.setSelection(new FileSelection(enabled));
            // the rows of the states shown; unchanged files are scanned only while they are shown
            changes.setShownFiles(watchManager.getShown());
            // Reloads the model so the newly shown or hidden rows take effect.
            changes.refresh();
        }
    }

    /**
     * Close errors are only logged, and refresh is cleared anyway, so a new watcher can take over.
     */
    private void closeRefresh() {
        if (refresh != null) {
            try {
                refresh.close();
            }
            catch (IOException e) {
                LOG.warn("Closing the watcher: " + e.getMessage());
            }
            refresh = null;
        }
    }

    /**
     * Makes the actions of the repository {@code model} shows ({@link ViewActionRegistry}): the menus' items of their ids run them, the keys
     * of accelerators.yml and the toolbar (its customised entries, else the registry's defaults).
     */
    private void buildActions(@NotNull RepositoryChanges model, @NotNull GitFilesSplitPanel files, @NotNull RepoServices repoServices) {
        // The previous repository's registry is disposed before its replacement is built.
        if (registry != null) {
            registry.dispose();
        }
        model.setShownFiles(watchManager.getShown());
        final com.miratra.norterex.AppServices services = new com.miratra.norterex.AppServices(repoServices, new RepoFacade(new WorkingTreeState(viewSettings, true)),
                new SettingsStore(viewSettings), this.services, uiContext, commitMessages, commits, repositories, compares, connections, clipboard);
        final ActionManager actions = new ActionManager();
        registry = new ViewActionRegistry(this, this, this, actions, services,
                (group, locations) -> diffChanges.setSelectedChanges(group.getEntries().stream().map(FileEntry::getFile).collect(Collectors.toList())), null,
                accessManager, model, diffPane, windowManager, taskRegistry, notificationService, watchManager, files);
        // Replaces the previous repository's bindings; each binding looks up its key in the global
        // accelerator map.
        keyBindings = registry.createKeyBindings(keys::get, this);
        // Each id registered through addFileAction(Menu, ActionId) gets this registry's context
        // action in the new Files view.
        for (ActionId id : fileActionIds) {
            files.addAction(registry.getContextAction(id));
        }
        // Menu items made before any registry existed show their raw id; here each one takes its
        // action's text, falling back to the id.
        actionItems.forEach((item, id) -> {
            final ActionBase action = registry.getAction(id);
            item.setText(action != null && action.getText() != null ? action.getText() : id.getId());
        });
        // The cast requires the registry's CUSTOMIZE_TOOLBAR action to be a
        // ToolbarCustomizeAction.
        final ToolbarCustomizeAction toolbar = (ToolbarCustomizeAction) registry.getAction(ActionIds.CUSTOMIZE_TOOLBAR);
        // Every tool item is disposed before the rebuild, so entries are not duplicated.
        final Runnable install = () -> {
            for (ToolItem item : panel.getToolBar().getItems()) {
                item.dispose();
            }
            actions.install(panel, new ToolbarModel(shell, toolbar.getToolbarActions()));
        };
        toolbarInstall = install;
        toolbar.addChangeListener(() -> { // every open main window shows the stored toolbar
            for (Shell other : shell.getDisplay().getShells()) {
                // Windows without a Git repository have no toolbarInstall and are skipped.
                if (MainWindow.of(other) != null && MainWindow.of(other).toolbarInstall != null) {
                    MainWindow.of(other).toolbarInstall.run();
                }
            }
        });
        // Builds this window's toolbar once right away.
        install.run();
    }

    /** Puts the registry's action of the id on the menu (a separator for null) and, for the Files view's context menu, on its list. */
    private void addFileAction(@NotNull Menu menu, @NotNull ActionId id) {
        addAction(menu, id);
        fileActionIds.add(id);
    }

    /** Puts the registry's action of the id on the menu (a separator for null), enabled while it applies when the menu opens. */
    private void addAction(@NotNull Menu menu, @Nullable ActionId id) {
        if (id == null) {
            new MenuItem(menu, SWT.SEPARATOR);
            return;
        }
        // The item looks up its action when clicked, so it runs the action of the registry the
        // latest repository built; before any registry exists, a click does nothing.
        final MenuItem item = addItem(menu, id.getId(), SWT.PUSH, () -> {
            final ActionBase action = registry != null ? registry.getAction(id) : null;
            if (action != null) {
                action.start();
            }
        });
        // Recorded so buildActions can retitle the item and Find Action can list it.
        actionItems.put(item, id);
        enableOnShow(menu, item, () -> registry != null ? registry.getAction(id) : null);
    }

    /** The item is enabled while its action (none: disabled) applies when the menu opens. */
    private static void enableOnShow(@NotNull Menu menu, @NotNull MenuItem item, @NotNull Supplier<ActionBase> action) {
        // A FactoryAction refreshes through update, any other action through updateState; either
        // way, the item is enabled only if the action then reports itself enabled.
        menu.addListener(SWT.Show, e -> {
            final ActionBase shown = action.get();
            if (shown instanceof FactoryAction factoryAction) {
                factoryAction.update();
            }
            else if (shown != null) {
                shown.updateState();
            }
            item.setEnabled(shown != null && shown.isEnabled());
        });
    }

    /** Puts the action the factory makes on the menu and on the Files view's context menu. */
    @NotNull
    private FactoryAction addFileAction(@NotNull Menu menu, @NotNull ActionFactory factory) {
        final FactoryAction action = addAction(menu, factory);
        fileActions.add(action);
        return action;
    }

    /** Puts the action the factory makes on the menu; it works on the window's context. */
    @NotNull
    private FactoryAction addAction(@NotNull Menu menu, @NotNull ActionFactory factory) {
        final FactoryAction action = new FactoryAction(factory, this);
        addActionItem(menu, action);
        return action;
    }

    /** Puts the action on the menu, enabled while it applies to its context when the menu opens. */
    private void addActionItem(@NotNull Menu menu, @NotNull FactoryAction action) {
        enableOnShow(menu, addItem(menu, action.getText(), SWT.PUSH, action::start), () -> action);
    }

    @NotNull
    private Menu addMenu(@NotNull String text, int index) {
        // Inserts the menu at index in the shell's existing menu bar; SWT rejects an index above
        // the bar's current item count.
        final MenuItem item = new MenuItem(shell.getMenuBar(), SWT.CASCADE, index);
        item.setText(text);
        item.setMenu(new Menu(shell, SWT.DROP_DOWN));
        return item.getMenu();
    }

    @NotNull
    private static MenuItem addItem(@NotNull Menu menu, @NotNull String text, int style, @NotNull Runnable action) {
        final MenuItem item = new MenuItem(menu, style);
        item.setText(text);
        // For check items, SWT toggles the selection before this listener runs, so showFileOptions
        // reads the new state.
        item.addListener(SWT.Selection, e -> action.run());
        return item;
    }

    @Override
    @Nullable
    public RepoKey getRepoKey() {
        return repository;
    }

    /** Runs the window's git jobs; their commands show in the output view. */
    @Override
    @NotNull
    public AbortResultMarker getGitContext() {
        return jobs;
    }

    @NotNull
    public OutputController getOutput() {
        return output;
    }

    @Override
    public void show(@NotNull Selection selection, boolean focus, @Nullable Runnable onShown) {
        // Activates the shell only when focus is requested and the selection is active.
        if (focus && selection.isActive()) {
            shell.setActive();
        }
        // A file bookmark selects the Files item whose path equals the bookmark's target and
        // focuses the list; if several items match, the last one stays selected, and a commit
        // bookmark selects nothing here.
        if (selection.getItem() instanceof BookmarkService.Bookmark bookmark && !bookmark.commit() && filesTab != null) {
            final GitFilesSplitPanel files = filesTab.getFileListModel();
            for (Object item : files.getItems()) {
                if (((FileChange) item).getPath().getPath().equals(bookmark.target())) {
                    files.setSelection(List.of(item));
                    files.setFocus();
                }
            }
        }
        if (onShown != null) {
            onShown.run();
        }
    }

    @Override
    @NotNull
    public UiContext getBrowser() {
        return uiContext;
    }

    @Override
    @NotNull
    public List<Path> getSelectedRepositories() {
        return repositories.getSelectedPaths();
    }

    @Override
    @NotNull
    public TaskRunner getActionHandler() {
        return taskRunner;
    }

    @Override
    @NotNull
    public ClientGlobals getBranchState(boolean refresh) {
        return new ClientGlobals();
    }

    @Override
    @Nullable
    public ServiceContext getSelection() {
        // The returned context refreshes the whole repository and the branches view, whatever
        // repository and path it is given.
        return (repo, path) -> getRefresher().refreshAll();
    }

    @Override
    @NotNull
    public ViewSettings getRefStore() {
        return viewSettings;
    }

    @Override
    @NotNull
    public MenuParent getLogSource() {
        return () -> shell;
    }

    @Override
    @Nullable
    public IssueTracker getIssueTracker() {
        // Read from the repository's configuration again on each call.
        return repository == null ? null : BugtraqConfig.of(readSnapshot(repository.getPath()));
    }

    /** The repository's commit message template (the text of the {@code commit.template} file). */
    @Override
    @NotNull
    public RepositorySettings getRepositorySettings() {
        return () -> {
            // The template is read again each time this is called.
            return repository == null ? null : readSnapshot(repository.getPath()).getCommitTemplate();
        };
    }

    /** The snapshot of the repository of {@code workTree}, read now. */
    @NotNull
    private GitFlowContext readSnapshot(@NotNull Path workTree) {
        // The snapshot is built while the pool entry is open, and the entry is closed even when
        // reading throws.
        final RepoConfig config = pool.open(workTree);
        try {
            return GitFlowContext.create(workTree, config);
        }
        finally {
            pool.close(config);
        }
    }

    @Override
    @NotNull
    public ConfirmationHandler getBranchLookup() {
        return confirmations;
    }

    @Override
    @NotNull
    public FlagStore getStatus() {
        // A new FlagStore on each call, over the settings keys that start with "status.".
        return new FlagStore(viewSettings, "status.");
    }

    @Override
    @NotNull
    public ViewSettings getStore() {
        return viewSettings;
    }

    @Override
    @NotNull
    public ViewSettings getViewSettings() {
        return viewSettings;
    }

    @Override
    @NotNull
    public Project getProject() {
        return () -> projectConfig;
    }

    @Override
    @NotNull
    public RefsModel getRefs() {
        return new RefsModel() {
        };
    }

    /** Whether continuing a rebase looks past untracked files when it checks the working tree, and the stash choices of the jobs that stash around themselves. */
    @Override
    @NotNull
    public FileHistoryModel getFileHistory() {
        return new FileHistoryModel() {
            @Override
            @NotNull
            public Toggleable getToggle() {
                // Defaults to true when the setting is absent.
                return () -> viewSettings.getBoolean("rebase.continue.ignoreUntracked", true);
            }

            @Override
            @NotNull
            public StashSettings getSettings() {
                return commandSettings.getStashSettings();
            }
        };
    }

    @Override
    @NotNull
    public CommitSource getSettings() {
        return commitSource;
    }

    @Override
    @NotNull
    public PushPreferences getLogger() {
        // Forced push is allowed when either the global setting or the window's push settings
        // allow it.
        return new PushPreferences(Settings.getBoolean("commands.push.allowForced", false) || commandSettings.getPushSettings().isAllowForcedPush());
    }

    @Override
    @NotNull
    public ClientEnvironmentFactory getEnvironment() {
        return environmentFactory;
    }

    @Override
    @NotNull
    public Notifier getNotifier() {
        // Messages go only to the window's log, at info level.
        return message -> LOG.info(String.valueOf(message));
    }

    @Override
    public Refresher getRefresher() {
        // Refreshes the watched repository if there is one, and always the branches view.
        return () -> {
            if (refresh != null) {
                refresh.refreshAll();
            }
            branches.refresh();
        };
    }

    @Override
    @NotNull
    public ConfirmationHandler getConfirmationHandler() {
        return confirmations;
    }

    /** What the window's actions work on: its repository and the files selected in its Files view; null without a repository. */
    @Override
    @Nullable
    public ActionContext getContext() {
        // A new FilesContext on each call, which reads the Files view's state as it is when asked.
        return repository != null && filesTab != null ? new FilesContext(new RepoRef(repository.getPath()), filesTab.getFileListModel()) : null;
    }

    @Override
    @Nullable
    public Object getBookmarkService() {
        return bookmarks;
    }

    @Override
    @NotNull
    public LibRegistry getLibRegistry() {
        return LibRegistry.DEFAULT;
    }

    @Override
    @Nullable
    public ActionContext getActionContext() {
        return getContext();
    }

    @Override
    @NotNull
    public UiContext getWindow() {
        return uiContext;
    }

    @Override
    @NotNull
    public ActionBase createNextTabAction() {
        return TabAction.next(windowManager);
    }

    @Override
    @NotNull
    public ActionBase createPreviousTabAction() {
        return TabAction.previous(windowManager);
    }

    @Override
    @NotNull
    public ActionBase createCloseTabAction() {
        return TabAction.close(windowManager);
    }

    /** The repository's actions by id, null before a repository is open. */
    @Nullable
    public ViewActionRegistry getActions() {
        return registry;
    }

    /** The Files view's selection: the working tree's changed files, those selected, the repository's snapshot. */
    private final class FilesContext implements ActionContext, SelectionModel {
        private final RepoRef repo;
        private final GitFilesSplitPanel files;

        FilesContext(@NotNull RepoRef repo, @NotNull GitFilesSplitPanel files) {
            this.repo = repo;
            this.files = files;
        }

        @Override
        @NotNull
        public RepoRef getRepoRef() {
            return repo;
        }

        @Override
        @NotNull
        public Selection getSelection() {
            return new Selection(null, null, SelectionMode.SET, null, repo);
        }

        @Override
        @Nullable
        public Selection getItem(boolean singleOnly) {
            // With singleOnly, the selection is returned only when exactly one file is selected;
            // two selected files give null.
            return !singleOnly || files.getSelection().size() == 1 ? getSelection() : null;
        }

        @Override
        public boolean isValid(boolean focusedOnly) {
            return true;
        }

        @Override
        public boolean isLoading() {
            return false;
        }

        @Override
        public boolean isRepositoryAvailable(boolean focusedOnly) {
            return true;
        }

        @Override
        @Nullable
        public GitFlowContext getContext(boolean focusedOnly) {
            try {
                return readSnapshot(repo.getPath());
            }
            catch (ConfigException e) { // no longer a repository (moved away on disk): nothing applies
                return null;
            }
        }

        @Override
        @Nullable
        public TreeItem getBranch(boolean focusedOnly, boolean allowLoading) {
            return null;
        }

        @Override
        @Nullable
        public TreeItem getFocusedItem(boolean focusedOnly) {
            return null;
        }

        @Override
        @NotNull
        public List getCommits(boolean focusedOnly, boolean allowLoading) {
            return List.of();
        }

        @Override
        @NotNull
        public List getSelectedItems(boolean focusedOnly, boolean allowLoading) { // the paths of the selected files (DisplayActionFactory)
            // Each selected file becomes its path under a new RepoKey of this repository.
            return ((List<FileChange>) getSelectedFiles()).stream().map(file -> new RefKeyPath(new RepoKey(repo.getPath()), file.getPath())).toList();
        }

        @Override
        public boolean hasCommitSelection() {
            return false;
        }

        @Override
        public boolean hasMultipleCommits() {
            return false;
        }

        @Override
        public boolean isSingleSelection(boolean focusedOnly) {
            return getSelectedFiles().size() == 1;
        }

        @Override
        @Nullable
        public GraphNode2 getNode(boolean focusedOnly, boolean allowLoading, boolean singleOnly) {
            return null;
        }

        @Override
        @Nullable
        public RevisionSelection getRevisionSelection(boolean focusedOnly) {
            return null;
        }

        @Override
        @NotNull
        public BranchName getRevision(boolean focusedOnly) {
            return BranchName.WORKING_TREE;
        }

        @Override
        @NotNull
        public List getSelectedFiles() {
            // Uses the split tables' selection when the Files table has none, or when the split
            // tables were selected last and have a selection; otherwise it uses the Files table's.
            // For example, if the Files table selects a.txt and then the split tables select
            // b.txt, b.txt is used. The result is always a new list.
            return new ArrayList<>(changes != null && (files.getSelection().isEmpty() || changesSelectedLast && !changes.getSelection().isEmpty())
                                   ? changes.getSelection() : files.getSelection());
        }

        @Override
        @NotNull
        public List getFiles() {
            return new ArrayList<>(files.getItems());
        }

        @Override
        @Nullable
        public FileChange getSelectedFileChange() {
            // Only a single selection counts, so two or more selected files give null; unlike
            // getSelectedFiles, it reads only the Files table.
            return files.getSelection().size() == 1 ? (FileChange) files.getSelection().get(0) : null;
        }

        @Override
        @NotNull
        public ViewSettings getSettings() {
            return viewSettings;
        }
    }
}
