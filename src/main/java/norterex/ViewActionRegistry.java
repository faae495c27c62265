/*
 * Builds the application's table of actions by id. Most entries go through registerFactory, which
 * wraps an ActionFactory in a FactoryAction bound to a scope, registers it and returns it for
 * reuse. After the plain registrations, the constructor adds context and commits overrides for a
 * number of ids, then panel-specific and tracked actions. The static registerToolbarActions fills
 * the toolbar group, adding two extra actions only in debug builds. createKeyBindings reads the
 * registered actions when it is called, and dispose fires the lifecycle listeners with a null
 * value.
 */
package norterex;

import java.util.LinkedHashMap;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;

/**
 * Registers actions and their context-specific overrides.
 */
public final class ViewActionRegistry extends ActionRegistryBase {
    /**
     * The base toolbar actions are always added; the rest of the method runs only for debug
     * builds.
     */
    public static void registerToolbarActions(final ToolbarGroup toolbarGroup, final ActionManager group, final com.miratra.norterex.AppServices repoServices, final LibRegistry libRegistry, final ActionContext context) {
        ActionRegistryBase.registerBaseToolbarActions(toolbarGroup, libRegistry);

        if (!ConfigDefault.isDebugBuild()) {
            return;
        }

        // Both debug actions are added to the toolbar group together with the action manager
        // passed in as group.
        toolbarGroup.add(ActionIds.SERVICE_STATUS, new ServiceStatusAction(repoServices.getServiceRegistry()), group);
        toolbarGroup.add(ActionIds.TOOLBAR_MENU, new ToolbarMenuAction(toolbarGroup, group), group);
    }

    /**
     * Listener list fired by dispose with a null payload.
     */
    private final ChangeListeners lifecycle = new ChangeListeners();

    /**
     * autoCompleteManager is the ActionEnvironment handed to most factories below. term is the
     * default scope that FactoryActions are bound to; commit-log actions wrap it in LogScope
     * instead.
     */
    public ViewActionRegistry(
            final ActionEnvironment autoCompleteManager, final ContextProvider contextProvider,
            @NotNull final ActionScope term, @NotNull final ActionManager actionManager, final com.miratra.norterex.AppServices repoServices, final DiffPresenter editManager, final PathFilter commitSelectionManager, final AccessManager accessManager,
            final ChangeModel repositoryModel, final DiffViewPane stateManager, @NotNull final WindowManager windowManager,
            @NotNull final TaskRegistry taskRegistry, @NotNull final NotificationService notificationService, @NotNull final WatchManager watchManager,
            final GitFilesSplitPanel authCaller) {
        super(actionManager);

        // Walks from the repo services to the settings store, which the CUSTOMIZE_TOOLBAR action
        // uses below.
        final com.miratra.norterex.RepoServices settings = repoServices.getRepoServices();

        final DiffSource state = settings.getDiffSource();
        final ViewConfig config = state.getConfig();
        final SettingsStore store = config.getStore();
        // The cast result feeds the NAVIGATE action below.
        final BookmarkService bookmarkService = (BookmarkService) Check.notNull(autoCompleteManager.getBookmarkService());
        repoServices.getUiManager();
        // The working-tree state is taken once here and given to the WORKING_TREE_STATE factory.
        final RepoFacade repository = repoServices.getRepositoryHolder().getRepository();
        final WorkingTreeState repoState = repository.getWorkingTreeState();
        // One instance has three roles: PUSH_MENU receives it, it is either registered as
        // PUSH_BINDING or kept unlisted, and it is added to trackedActions at the end.
        final FactoryAction bindingBuilder = new FactoryAction(new PushBindingFactory(autoCompleteManager), term);
        final ActionContext contextFactory = contextProvider.getActionContext();

        // Toolbar actions are placed into the inherited rootId group and the action manager first,
        // so the copy on the next line can pick them up.
        registerToolbarActions(rootId, actionManager, repoServices, autoCompleteManager.getLibRegistry(), contextFactory);
        // the debug build's service status and toolbar menu: the registry's too, for the keys and View > Customize Toolbar
        new LinkedHashMap<>(actionManager.getActions()).forEach(this::register);

        // Declared without values and each assigned once below; the three are combined into
        // POPUP_MENU.
        ActionBase resourcePopupFactory;
        ActionBase contextMenuActionFactory;
        ActionBase bottomContextMenuActionFactory;

        registerFactory(ActionIds.WORKING_TREE_STATE, new WorkingTreeStateFactory(repoState), term);
        register(ActionIds.OPEN_FILE, new OpenFileAction(term, autoCompleteManager));
        register(ActionIds.OPEN_EXTERNAL, new OpenExternalAction(term));
        register(ActionIds.NAVIGATE, new NavigateAction(term, bookmarkService, autoCompleteManager));
        register(ActionIds.JUMP_TO_LOG, new JumpToLogAction(term, autoCompleteManager));
        registerFactory(ActionIds.NOTIFICATIONS, new NotificationsFactory(notificationService, autoCompleteManager), term);

        final UseCaseProvider useCaseFactory = new UseCaseProvider(actionManager, autoCompleteManager);
        register(ActionIds.USE_CASE_MENU, new UseCaseMenuAction(useCaseFactory, term));

        final OperationLogFactory operationLogDisplayer = new OperationLogFactory(autoCompleteManager, settings.getOperationLog());

        final DownloadActionFactory downloadActionFactory = new DownloadActionFactory(autoCompleteManager);
        // The DOWNLOAD entry wraps downloadActionFactory, which is also registered on its own as
        // DOWNLOAD_FILES further down.
        bottomContextMenuActionFactory = registerFactory(ActionIds.DOWNLOAD, new DownloadFactory(downloadActionFactory), term);

        // CONTEXT_MENU and RESOURCE_POPUP must be registered before POPUP_MENU because the actions
        // they return are its arguments.
        contextMenuActionFactory = registerFactory(ActionIds.CONTEXT_MENU, ContextMenuFactories.create(useCaseFactory), term);
        resourcePopupFactory = registerFactory(ActionIds.RESOURCE_POPUP, PopupFactories.createResourcePopup(useCaseFactory), term);
        registerFactory(ActionIds.POPUP_MENU, PopupFactories.createPopupMenu(useCaseFactory, resourcePopupFactory, bottomContextMenuActionFactory, contextMenuActionFactory), term);

        register(ActionIds.RUN_TASK, new RunTaskAction(term, autoCompleteManager, taskRegistry));
        register(ActionIds.TASK_LIST, new TaskListAction(term, autoCompleteManager, taskRegistry));
        register(ActionIds.SHOW_IN_EXPLORER, new FactoryAction(new ShowInExplorerFactory(), term));
        register(ActionIds.COPY_PATH, new FactoryAction(new CopyPathFactory(autoCompleteManager), term));
        register(ActionIds.SHOW_LOG, new ShowLogAction(term, autoCompleteManager));
        register(ActionIds.COPY_NAME, new FactoryAction(new CopyNameFactory(autoCompleteManager), term));
        register(ActionIds.BOOKMARK_ADD, new FactoryAction(new AddBookmarkFactory(autoCompleteManager), term));
        register(ActionIds.BOOKMARK_REMOVE, new FactoryAction(new RemoveBookmarkFactory(autoCompleteManager), term));
        register(ActionIds.BOOKMARK_RENAME, new FactoryAction(new RenameBookmarkFactory(autoCompleteManager), term));
        register(ActionIds.BOOKMARK_CLEAR, new FactoryAction(new ClearBookmarksFactory(autoCompleteManager), term));
        register(ActionIds.ACCESS, accessManager.createAction());
        register(ActionIds.NEXT_CHANGE, ChangeNavigation.next(term, autoCompleteManager));
        register(ActionIds.PREVIOUS_CHANGE, ChangeNavigation.previous(term, autoCompleteManager));
        // The customize action gets the key "settings.toolbar.git", the registry's actions as
        // returned by getActions at this point, the settings store from above and the rootId
        // group.
        register(ActionIds.CUSTOMIZE_TOOLBAR, new ToolbarCustomizeAction("settings.toolbar.git", getActions(), store, rootId, autoCompleteManager.getUiContext()));
        register(ActionIds.CHANGE_FILTER, repositoryModel.createFilterAction());
        register(ActionIds.CHANGE_SORT, new SortChangesAction(term, repositoryModel));
        register(ActionIds.CHANGE_EXPAND, new ExpandChangesAction(term, repositoryModel));
        register(ActionIds.CHANGE_COLLAPSE, new CollapseChangesAction(term, repositoryModel));


        // The LFS actions are kept in locals so that the same instances are both registered under
        // their own ids and grouped by LFS_MENU.
        final FactoryAction lfsInstallAction = new FactoryAction(new LfsInstallFactory(autoCompleteManager), term);
        final FactoryAction lfsTrackAction = new FactoryAction(new LfsTrackFactory(autoCompleteManager), term);
        final FactoryAction lfsUntrackAction = new FactoryAction(new LfsUntrackFactory(autoCompleteManager), term);
        final FactoryAction lfsPullAction = new FactoryAction(new LfsPullFactory(autoCompleteManager), term);
        final FactoryAction lfsPushAction = new FactoryAction(new LfsPushFactory(autoCompleteManager), term);
        final FactoryAction lfsLockAction = new FactoryAction(new LfsLockFactory(autoCompleteManager), term);
        final FactoryAction lfsUnlockAction = new FactoryAction(new LfsUnlockFactory(autoCompleteManager), term);
        final FactoryAction lfsPruneAction = new FactoryAction(new LfsPruneFactory(autoCompleteManager), term);
        final FactoryAction lfsStatusAction = new FactoryAction(new LfsStatusFactory(autoCompleteManager), term);

        register(ActionIds.LFS_INSTALL, lfsInstallAction);
        register(ActionIds.LFS_TRACK, lfsTrackAction);
        register(ActionIds.LFS_UNTRACK, lfsUntrackAction);
        register(ActionIds.LFS_PULL, lfsPullAction);
        register(ActionIds.LFS_PUSH, lfsPushAction);
        register(ActionIds.LFS_LOCK, lfsLockAction);
        register(ActionIds.LFS_UNLOCK, lfsUnlockAction);
        register(ActionIds.LFS_PRUNE, lfsPruneAction);
        register(ActionIds.LFS_STATUS, lfsStatusAction);
        register(ActionIds.LFS_MENU, new LfsMenuAction(autoCompleteManager, lfsInstallAction, lfsTrackAction, lfsUntrackAction, lfsPullAction, lfsPushAction, lfsLockAction, lfsUnlockAction, lfsPruneAction, lfsStatusAction));

        registerFactory(ActionIds.REMOTE_ADD, new AddRemoteFactory(autoCompleteManager), term);
        registerFactory(ActionIds.REMOTE_REMOVE, new RemoveRemoteFactory(autoCompleteManager), term);
        registerFactory(ActionIds.REMOTE_EDIT, new EditRemoteFactory(autoCompleteManager), term);
        registerFactory(ActionIds.REMOTE_RENAME, new RenameRemoteFactory(autoCompleteManager), term);
        registerFactory(ActionIds.REMOTE_PROPERTIES, new RemotePropertiesFactory(autoCompleteManager), term);

        // Pull and fetch are each wrapped in AbortActionFactory with a label. Fetch is built with
        // default settings and source, no-op monitoring, two null arguments and a supplier that
        // always returns false.
        final FactoryAction pullAction = new FactoryAction(new AbortActionFactory(PullMessages.getPullLabel(), new PullFactory(autoCompleteManager).action(term)), term);
        final FactoryAction fetchAction = new FactoryAction(new AbortActionFactory("Fetch", new FetchOperation(autoCompleteManager, null, SettingsProvider.DEFAULT, null, () -> false, FetchSourceProvider.DEFAULT, OperationMonitor.NONE)), term);
        register(ActionIds.PULL, pullAction);
        register(ActionIds.FETCH, fetchAction);

        registerFactory(ActionIds.SYNC, new SyncFactory(autoCompleteManager), term);

        // pushAction is registered as PUSH and also passed to PUSH_MENU, so both refer to the same
        // instance.
        final FactoryAction pushAction = new FactoryAction(new PushFactory(autoCompleteManager), term);
        registerFactory(ActionIds.PUSH_MENU, new PushMenuFactory(pushAction, bindingBuilder, autoCompleteManager), term);
        register(ActionIds.PUSH, pushAction);

        // This static flag decides only whether the binding action has an id in the registry;
        // PUSH_MENU and trackedActions receive it either way.
        if (RepoFacade.bindingActionVisible) {
            register(ActionIds.PUSH_BINDING, bindingBuilder);
        } else {
            unlistedActions.add(bindingBuilder);
        }

        // The cast requires the ActionEnvironment to also be a RepoEnvironment; otherwise the
        // constructor fails with a ClassCastException.
        register(ActionIds.COMMIT, new FactoryAction(new AbortActionFactory("Commit...", new CommitAction(commitSelectionManager, (RepoEnvironment) autoCompleteManager, repoServices.getCommitMessages(), repoServices.getCommitService())), term));
        registerFactory(ActionIds.REVERT, new RevertFactory(autoCompleteManager), term);
        registerFactory(ActionIds.MERGE, new MergeFactory(autoCompleteManager), term);
        registerFactory(ActionIds.BRANCH_ADD, new AddBranchFactory(autoCompleteManager), term);
        registerFactory(ActionIds.BRANCH_DELETE, new DeleteBranchFactory(autoCompleteManager), term);
        registerFactory(ActionIds.BRANCH_RENAME, new RenameBranchFactory(autoCompleteManager), term);
        // One CheckoutFactory class serves both ids; the boolean is false for a plain checkout and
        // true for the forced one.
        registerFactory(ActionIds.BRANCH_CHECKOUT, new CheckoutFactory(autoCompleteManager, false), term);
        registerFactory(ActionIds.BRANCH_CHECKOUT_FORCED, new CheckoutFactory(autoCompleteManager, true), term);
        // Clone and init are built from the repository list instead of the action environment.
        registerFactory(ActionIds.CLONE, new CloneFactory(repoServices.getRepositoryList()), term);
        registerFactory(ActionIds.INIT, new InitFactory(repoServices.getRepositoryList()), term);
        registerFactory(ActionIds.DOWNLOAD_FILES, downloadActionFactory, term);
        registerFactory(ActionIds.IGNORE, new IgnoreFactory(autoCompleteManager), term);
        registerFactory(ActionIds.CLEAN, new CleanFactory(autoCompleteManager), term);

        registerFactory(ActionIds.STAGE, new StageFactory(autoCompleteManager), term);
        registerFactory(ActionIds.UNSTAGE, new UnstageFactory(autoCompleteManager), term);
        registerFactory(ActionIds.RESOLVE, new ResolveFactory(autoCompleteManager), term);

        registerFactory(ActionIds.STAGE_ALL, StagingFactories.create(autoCompleteManager), term);
        // The diff pane gets its own staging action, which is set on the pane rather than
        // registered under an id.
        stateManager.setStagingAction(StagingFactories.createForPane(stateManager, autoCompleteManager, term));
        registerFactory(ActionIds.RESET, new ResetFactory(autoCompleteManager), term);
        registerFactory(ActionIds.REMOVE, new RemoveFactory(autoCompleteManager), term);
        // Move up and move down use a LogScope, and the same construction is repeated as both
        // context and commits overrides below, each time as a new instance.
        register(ActionIds.MOVE_UP, new FactoryAction(new ContextMoveCommitFactory(false, autoCompleteManager), new LogScope(term)));
        register(ActionIds.MOVE_DOWN, new FactoryAction(new ContextMoveCommitFactory(true, autoCompleteManager), new LogScope(term)));
        registerFactory(ActionIds.REBASE, new RebaseFactory(autoCompleteManager), term);
        registerFactory(ActionIds.REBASE_CONTINUE, new RebaseContinueFactory(autoCompleteManager), term);

        registerFactory(ActionIds.REBASE_INTERACTIVE, new InteractiveRebaseAction(autoCompleteManager), term);

        registerFactory(ActionIds.CHERRY_PICK, new CherryPickFactory(autoCompleteManager), term);
        registerFactory(ActionIds.REVERT_COMMIT, new RevertCommitFactory(autoCompleteManager), term);
        registerFactory(ActionIds.RESET_TO, new ResetToFactory(autoCompleteManager), term);
        registerFactory(ActionIds.SQUASH, new SquashFactory(autoCompleteManager), term);

        final SplitCommitFactory rebaseActionsFactory = new SplitCommitFactory(autoCompleteManager);
        registerFactory(ActionIds.MODIFY_COMMIT, new ModifyCommitFactory(autoCompleteManager), term);
        registerFactory(ActionIds.SPLIT_COMMIT, rebaseActionsFactory, term);
        registerFactory(ActionIds.REWORD, new RewordFactory(autoCompleteManager), term);
        registerFactory(ActionIds.DROP_COMMIT, new DropCommitFactory(autoCompleteManager), term);

        registerFactory(ActionIds.SET_AUTHOR_DATE, new AuthorDateFactory(autoCompleteManager), term);
        registerFactory(ActionIds.SET_COMMIT_DATE, new CommitDateFactory(autoCompleteManager), term);
        registerFactory(ActionIds.SET_DATES, new DatesFactory(autoCompleteManager), term);
        // These setting actions are handed to the action manager under rootId with the key
        // "git.compactChanges" rather than passed to register.
        stateManager.registerSettingActions("git.compactChanges", autoCompleteManager.getStore(), rootId, actionManager);

        register(ActionIds.COMPACT_CHANGES, stateManager.createCompactAction());
        register(ActionIds.IGNORE_WHITESPACE, stateManager.createWhitespaceAction());
        register(ActionIds.SHOW_LINE_NUMBERS, stateManager.createLineNumbersAction());
        register(ActionIds.NEW_WINDOW, WindowOpener.createNewWindowAction());

        registerFactory(ActionIds.OPERATION_LOG, operationLogDisplayer, term);
        registerFactory(ActionIds.COMPARE_WITH_HEAD, CompareFactories.withHead(repoServices.getDiffService(), autoCompleteManager), term);
        registerFactory(ActionIds.COMPARE_WITH_INDEX, CompareFactories.withIndex(repoServices.getDiffService(), autoCompleteManager), term);
        register(ActionIds.CLOSE_WINDOW, new CloseWindowAction(contextProvider.getWindow()));

        // The three pull-request ids are registered only when pull-request support reports itself
        // available; otherwise they do not appear in the table.
        if (repoServices.getPullRequestSupport().isAvailable()) {
            registerFactory(ActionIds.PULL_REQUEST_CREATE, new CreatePullRequestAction(autoCompleteManager, repoServices.getPullRequestSupport()), term);
            registerFactory(ActionIds.PULL_REQUEST_REVIEW, new ReviewPullRequestAction(autoCompleteManager, repoServices.getPullRequestSupport()), term);
            registerFactory(ActionIds.PULL_REQUEST_COMMENT, new CommentPullRequestAction(autoCompleteManager, repoServices.getPullRequestSupport()), term);
        }

        // Issue actions are bound to a LogScope around term.
        registerFactory(ActionIds.ISSUE_OPEN, IssueActions.open(), new LogScope(term));
        registerFactory(ActionIds.ISSUE_COPY_ID, IssueActions.copyId(), new LogScope(term));
        registerFactory(ActionIds.ISSUE_COPY_URL, IssueActions.copyUrl(), new LogScope(term));

        register(ActionIds.COPY_MESSAGE, new CopyMessageAction(term, repoServices.getClipboard()));
        register(ActionIds.SHOW_CHANGES, new ShowChangesAction(term, autoCompleteManager, stateManager, repoServices.getDiffService()));
        // SEARCH and LOG_FILTER use the same factory class, with false for the former and true for
        // the latter.
        registerFactory(ActionIds.SEARCH, new SearchFactory(autoCompleteManager, false), term);
        register(ActionIds.EXPORT_PATCH, new FactoryAction(new ExportPatchFactory(autoCompleteManager), term));
        registerFactory(ActionIds.LOG_FILTER, new SearchFactory(autoCompleteManager, true), term);
        registerFactory(ActionIds.BLAME, new BlameFactory(autoCompleteManager), term);
        registerFactory(ActionIds.GOTO_COMMIT, new GotoCommitFactory(autoCompleteManager), term);

        registerFactory(ActionIds.OPEN_LOG, new OpenLogFactory(autoCompleteManager), term);

        registerFactory(ActionIds.STASH_SAVE, new StashSaveFactory(autoCompleteManager), term);
        registerFactory(ActionIds.STASH_APPLY, new StashApplyFactory(autoCompleteManager), term);
        registerFactory(ActionIds.STASH_POP, new StashPopFactory(autoCompleteManager), term);
        registerFactory(ActionIds.STASH_DROP, new StashDropFactory(autoCompleteManager), term);
        registerFactory(ActionIds.STASH_SHOW, new StashShowFactory(autoCompleteManager), term);
        registerFactory(ActionIds.STASH_RENAME, new StashRenameFactory(autoCompleteManager), term);

        register(ActionIds.SHOW_DIFF, new ShowDiffAction(term, editManager));
        // SHOW_UNTRACKED, SHOW_IGNORED and SHOW_UNCHANGED are among the ids whose enabled state
        // FilesTab reads through FileSelection.isEnabled to build its columns.
        register(ActionIds.SHOW_UNTRACKED, FileFilterActions.untracked(watchManager, term, repositoryModel));
        register(ActionIds.SHOW_IGNORED, FileFilterActions.ignored(watchManager, term, repositoryModel));
        register(ActionIds.SHOW_UNCHANGED, FileFilterActions.unchanged(watchManager, term, repositoryModel));
        // FLAT_VIEW comes from the split panel passed in as authCaller, and FilesTab reads this id
        // for its first column flag.
        register(ActionIds.FLAT_VIEW, authCaller.createAction());

        register(ActionIds.PERSPECTIVE_MAIN, windowManager.createPerspectiveAction("main"));
        register(ActionIds.PERSPECTIVE_REVIEW, windowManager.createPerspectiveAction("review"));
        register(TabActionIds.NEXT_TAB, contextProvider.createNextTabAction());
        register(TabActionIds.PREVIOUS_TAB, contextProvider.createPreviousTabAction());
        // CLOSE_TAB is registered only when this static flag is set.
        if (TabActionIds.CLOSE_TAB_ENABLED) {
            register(TabActionIds.CLOSE_TAB, contextProvider.createCloseTabAction());
        }
        register(ActionIds.RESET_LAYOUT, windowManager.createResetLayoutAction());
        register(ActionIds.MAXIMIZE_VIEW, windowManager.createMaximizeAction());

        register(ActionIds.SHOW_BRANCHES_VIEW, windowManager.createShowViewAction("branches"));
        register(ActionIds.SHOW_CHANGES_VIEW, windowManager.createShowViewAction("changes"));
        register(ActionIds.SHOW_MESSAGE_VIEW, windowManager.createShowViewAction("message"));
        register(ActionIds.SHOW_DIRECTORIES_VIEW, windowManager.createShowViewAction("directories"));
        // The view id "files" is the same id that FilesTab passes to its base class.
        register(ActionIds.SHOW_FILES_VIEW, windowManager.createShowViewAction("files"));
        register(ActionIds.SHOW_OUTPUT_VIEW, windowManager.createShowViewAction("output"));
        register(ActionIds.SHOW_OUTGOING_VIEW, windowManager.createShowViewAction("outgoing"));

        registerFactory(ActionIds.SHOW_HISTORY, new FileHistoryFactory(autoCompleteManager), term);

        // Every context override below targets an id that already has a plain registration earlier
        // in this constructor.
        registerContextOverride(ActionIds.USE_CASE_MENU, new FactoryAction(new ContextUseCaseFactory(useCaseFactory), term));
        registerContextOverride(ActionIds.POPUP_MENU, new ContextPopupAction(useCaseFactory, term));
        registerContextOverride(ActionIds.NAVIGATE, new ContextNavigateAction(new LogNavigator(autoCompleteManager), term));
        registerContextOverride(ActionIds.LFS_TRACK, new FactoryAction(new ContextLfsTrackFactory(autoCompleteManager), term));
        registerContextOverride(ActionIds.MOVE_UP, new FactoryAction(new ContextMoveCommitFactory(false, autoCompleteManager), new LogScope(term)));
        registerContextOverride(ActionIds.MOVE_DOWN, new FactoryAction(new ContextMoveCommitFactory(true, autoCompleteManager), new LogScope(term)));
        registerContextOverride(ActionIds.BLAME, new FactoryAction(new BlameFactory(autoCompleteManager), term));
        registerContextOverride(ActionIds.PUSH_MENU, new FactoryAction(new ContextPushFactory(autoCompleteManager), term));
        registerContextOverride(ActionIds.PREVIOUS_CHANGE, new ContextPreviousChangeAction(term, autoCompleteManager));
        registerContextOverride(ActionIds.NEXT_CHANGE, new ContextNextChangeAction(term, autoCompleteManager));
        registerContextOverride(ActionIds.SYNC, new FactoryAction(new ContextSyncFactory(autoCompleteManager), term));

        // The cast lets the register method reference serve as the service's contribution
        // callback, so contributed actions go through the same path as the ones above.
        notificationService.contributeActions((BiConsumer<ActionId, ActionBase>) this::register);

        // Commits overrides come after the context overrides, using LogScope where the commit log
        // supplies the selection.
        registerCommitsOverride(ActionIds.BLAME, new FactoryAction(new CommitsBlameFactory(autoCompleteManager), new LogScope(term)));

        // SHOW_IN_BRANCHES is not registered directly in this constructor; here it is given only
        // as a commits override.
        registerCommitsOverride(ActionIds.SHOW_IN_BRANCHES, new BranchesViewAction(term, windowManager));

        registerCommitsOverride(ActionIds.MOVE_UP, new FactoryAction(new ContextMoveCommitFactory(false, autoCompleteManager), new LogScope(term)));
        registerCommitsOverride(ActionIds.MOVE_DOWN, new FactoryAction(new ContextMoveCommitFactory(true, autoCompleteManager), new LogScope(term)));
        registerCommitsOverride(ActionIds.NAVIGATE, new CommitsNavigateAction(term, autoCompleteManager));
        registerCommitsOverride(ActionIds.USE_CASE_MENU, new CommitsUseCaseAction(useCaseFactory, term));
        registerCommitsOverride(ActionIds.JUMP_TO_LOG, new CommitsJumpToLogAction(term, autoCompleteManager));
        registerCommitsOverride(ActionIds.SHOW_LOG, new CommitsShowLogAction(term, autoCompleteManager));
        registerCommitsOverride(ActionIds.POPUP_MENU, new CommitsPopupAction(useCaseFactory, term));
        registerCommitsOverride(ActionIds.OPEN_FILE, new CommitsOpenFileAction(term, autoCompleteManager));
        registerCommitsOverride(ActionIds.OPEN_EXTERNAL, new CommitsOpenExternalAction(term, autoCompleteManager));

        // changesPanelActions receive the changes-panel versions of run task and task list,
        // alongside the plain RUN_TASK and TASK_LIST registrations.
        changesPanelActions.add(new ChangesRunTaskAction(term, autoCompleteManager, taskRegistry));
        changesPanelActions.add(new ChangesTaskListAction(term, autoCompleteManager, taskRegistry));

        // Tracked here as the same instance that was registered or kept unlisted above.
        trackedActions.add(bindingBuilder);
    }

    @NotNull
    public KeyBindings createKeyBindings(final KeySource source, final ContextProvider contextProvider) {
        return new KeyBindings(getActions(), source, contextProvider);
    }

    public void dispose() {
        // Notifies every listener in lifecycle, passing null as the value.
        lifecycle.fire((Object) null);
    }

    /**
     * Wraps the factory in a FactoryAction bound to the given scope, registers it and returns that
     * same action, so callers such as the popup-menu setup can pass it on.
     */
    private ActionBase registerFactory(final ActionId id, final ActionFactory useCaseFactory, @NotNull final ActionScope term) {
        final FactoryAction bindingBuilder = new FactoryAction(useCaseFactory, term);
        register(id, bindingBuilder);
        return bindingBuilder;
    }
}
