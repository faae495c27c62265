package norterex;

import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;

/**
 * Registers actions and their context-specific overrides.
 */
public final class ViewActionRegistry extends ActionRegistryBase {
    public static void registerToolbarActions(final ToolbarGroup toolbarGroup, final ActionManager group, final com.miratra.norterex.AppServices repoServices, final LibRegistry libRegistry, final ActionContext context) {
        ActionRegistryBase.registerBaseToolbarActions(toolbarGroup, group, repoServices.getActionSettings(), libRegistry, context);

        if (!ConfigDefault.isDebugBuild()) {
            return;
        }

        toolbarGroup.add(ActionIds.SERVICE_STATUS, new ServiceStatusAction(repoServices.getServiceStatus()), group);
        toolbarGroup.add(ActionIds.TOOLBAR_MENU, new ToolbarMenuAction(), group);
    }

    private final ChangeListeners lifecycle = new ChangeListeners();

    public ViewActionRegistry(
            final ActionEnvironment autoCompleteManager, final ContextProvider contextProvider,
            @NotNull final ActionScope term, @NotNull final ActionManager actionManager, final com.miratra.norterex.AppServices repoServices, final CalendarProvider calendarProvider, final DiffPresenter editManager, final CommitSelectionManager commitSelectionManager, final AccessManager accessManager,
            final ChangeModel repositoryModel, final DiffViewPane stateManager, final com.miratra.norterex.LogManager logManager, final CommandExecutor commandExecutor, @NotNull final ResourceManager resourceManager, @NotNull final WindowManager windowManager, @NotNull final Task projectFileTypeRegistry,
            @NotNull final TaskRegistry taskRegistry, @NotNull final NotificationService notificationService, @NotNull final WatchManager watchManager, @NotNull final GitConfiguration gitConfiguration, @NotNull final EditSession editSession, @NotNull final RefreshQueue refreshManager,
            @NotNull final ExecutionContext executionContext, final GitFilesSplitPanel authCaller) {
        super(actionManager);

        final com.miratra.norterex.RepoServices settings = repoServices.getRepoServices();

        final DiffSource state = settings.getDiffSource();
        final ViewConfig config = state.getConfig();
        final SettingsStore store = config.getStore();
        final ConfigService configService = logManager.getConfigService();
        final ActionLogger logger = state.getLogger();
        final BookmarkService bookmarkService = (BookmarkService) Check.notNull(autoCompleteManager.getBookmarkService());
        repoServices.getUiManager();
        final RepoFacade repository = repoServices.getRepositoryHolder().getRepository();
        final WorkingTreeState repoState = repository.getWorkingTreeState();
        final FactoryAction bindingBuilder = new FactoryAction(new PushBindingFactory(logManager, autoCompleteManager), term);
        final ChangeSelector formatter = new ChangeSelector(editManager, repositoryModel);
        final ActionContext contextFactory = contextProvider.getActionContext();

        registerCommonActions(term, contextFactory, repositoryModel, calendarProvider, contextProvider, stateManager, repoServices.getActionSettings(), projectFileTypeRegistry, watchManager, refreshManager, repoState, executionContext);
        registerRootActions(rootId, actionManager, repoServices.getActionSettings(), contextFactory);
        registerToolbarActions(rootId, actionManager, repoServices, autoCompleteManager.getLibRegistry(), contextFactory);

        final ServiceRegistry services = repoServices.getServiceRegistry();

        ActionBase resourcePopupFactory;
        ActionBase contextMenuActionFactory;
        ActionBase bottomContextMenuActionFactory;

        registerFactory(ActionIds.WORKING_TREE_STATE, new WorkingTreeStateFactory(repoState, autoCompleteManager), term);
        register(ActionIds.OPEN_FILE, new OpenFileAction(term, autoCompleteManager));
        register(ActionIds.OPEN_EXTERNAL, new OpenExternalAction(term, autoCompleteManager));
        register(ActionIds.NAVIGATE, new NavigateAction(term, bookmarkService, autoCompleteManager));
        register(ActionIds.JUMP_TO_LOG, new JumpToLogAction(term, logManager, bookmarkService, autoCompleteManager));
        registerFactory(ActionIds.NOTIFICATIONS, new NotificationsFactory(notificationService, autoCompleteManager), term);

        final UseCaseProvider useCaseFactory = new UseCaseProvider(autoCompleteManager);
        register(ActionIds.USE_CASE_MENU, new UseCaseMenuAction(useCaseFactory, term, bookmarkService, autoCompleteManager));

        final OperationLogFactory operationLogDisplayer = new OperationLogFactory(contextProvider.getWindow(), autoCompleteManager, repoServices.getRepoServices().getOperationLog());

        final DownloadActionFactory downloadActionFactory = new DownloadActionFactory(commandExecutor, autoCompleteManager, services, gitConfiguration);
        bottomContextMenuActionFactory = registerFactory(ActionIds.DOWNLOAD, new DownloadFactory(downloadActionFactory, autoCompleteManager), term);

        contextMenuActionFactory = registerFactory(ActionIds.CONTEXT_MENU, ContextMenuFactories.create(autoCompleteManager), term);
        resourcePopupFactory = registerFactory(ActionIds.RESOURCE_POPUP, PopupFactories.createResourcePopup(autoCompleteManager, bookmarkService, state), term);
        registerFactory(ActionIds.POPUP_MENU, PopupFactories.createPopupMenu(autoCompleteManager, bookmarkService, state, resourcePopupFactory, bottomContextMenuActionFactory, contextMenuActionFactory), term);

        register(ActionIds.RUN_TASK, new RunTaskAction(term, autoCompleteManager, config, taskRegistry));
        register(ActionIds.TASK_LIST, new TaskListAction(term, autoCompleteManager, taskRegistry));
        register(ActionIds.SHOW_IN_EXPLORER, new FactoryAction(new ShowInExplorerFactory(autoCompleteManager), term));
        register(ActionIds.COPY_PATH, new FactoryAction(new CopyPathFactory(autoCompleteManager), term));
        register(ActionIds.SHOW_LOG, new ShowLogAction(term, logManager, bookmarkService, autoCompleteManager));
        register(ActionIds.COPY_NAME, new FactoryAction(new CopyNameFactory(autoCompleteManager), term));
        register(ActionIds.BOOKMARK_ADD, new FactoryAction(new AddBookmarkFactory(autoCompleteManager, repoServices.getBookmarks()), term));
        register(ActionIds.BOOKMARK_REMOVE, new FactoryAction(new RemoveBookmarkFactory(autoCompleteManager), term));
        register(ActionIds.BOOKMARK_RENAME, new FactoryAction(new RenameBookmarkFactory(autoCompleteManager), term));
        register(ActionIds.BOOKMARK_CLEAR, new FactoryAction(new ClearBookmarksFactory(autoCompleteManager), term));
        register(ActionIds.ACCESS, accessManager.createAction());
        register(ActionIds.NEXT_CHANGE, ChangeNavigation.next(term, autoCompleteManager));
        register(ActionIds.PREVIOUS_CHANGE, ChangeNavigation.previous(term, autoCompleteManager));
        register(ActionIds.CUSTOMIZE_TOOLBAR, new ToolbarCustomizeAction(settings.getPreferences().getToolbarDirectory(), "settings.toolbar.git", getActions(), repository.getToolbarConfig(), store, settings.getToolbarDefaults(), contextFactory));
        register(ActionIds.CHANGE_FILTER, repositoryModel.createFilterAction());
        register(ActionIds.CHANGE_SORT, new SortChangesAction(term, repositoryModel));
        register(ActionIds.CHANGE_EXPAND, new ExpandChangesAction(term, repositoryModel));
        register(ActionIds.CHANGE_COLLAPSE, new CollapseChangesAction(term, repositoryModel));

        final GitLfsQueryBuilder gitLfsQueryBuilder = new GitLfsQueryBuilder(logManager, autoCompleteManager);
        final GitLfsLockFileBuilder gitLfsLockFileBuilder = new GitLfsLockFileBuilder(logManager, autoCompleteManager);

        final FactoryAction lfsInstallAction = new FactoryAction(new LfsInstallFactory(autoCompleteManager), term);
        final FactoryAction lfsTrackAction = new FactoryAction(new LfsTrackFactory(autoCompleteManager, gitLfsQueryBuilder), term);
        final FactoryAction lfsUntrackAction = new FactoryAction(new LfsUntrackFactory(autoCompleteManager), term);
        final FactoryAction lfsPullAction = new FactoryAction(new LfsPullFactory(autoCompleteManager), term);
        final FactoryAction lfsPushAction = new FactoryAction(new LfsPushFactory(autoCompleteManager), term);
        final FactoryAction lfsLockAction = new FactoryAction(new LfsLockFactory(gitLfsLockFileBuilder, autoCompleteManager), term);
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
        register(ActionIds.LFS_MENU, new LfsMenuAction(term, lfsInstallAction, lfsTrackAction, lfsUntrackAction, lfsPullAction, lfsPushAction, lfsLockAction, lfsUnlockAction, lfsPruneAction, lfsStatusAction));

        registerFactory(ActionIds.REMOTE_ADD, new AddRemoteFactory(autoCompleteManager, repoServices.getRepoServices().getRemotes(), config), term);
        registerFactory(ActionIds.REMOTE_REMOVE, new RemoveRemoteFactory(autoCompleteManager), term);
        registerFactory(ActionIds.REMOTE_EDIT, new EditRemoteFactory(autoCompleteManager, settings.getOperationLog()), term);
        registerFactory(ActionIds.REMOTE_RENAME, new RenameRemoteFactory(autoCompleteManager), term);
        registerFactory(ActionIds.REMOTE_PROPERTIES, new RemotePropertiesFactory(autoCompleteManager), term);

        final HookRunner hookRunner = repoServices.getHookRunner();

        final FactoryAction pullAction = new FactoryAction(new PullFactory(autoCompleteManager, resourceManager, settings.getRemotes(), settings.getCredentials(), logManager.getPullSettings(), config, hookRunner), term);
        final FactoryAction fetchAction = new FactoryAction(new FetchFactory(autoCompleteManager), term);
        register(ActionIds.PULL, pullAction);
        register(ActionIds.FETCH, fetchAction);

        registerFactory(ActionIds.SYNC, new SyncFactory(pullAction, fetchAction, autoCompleteManager, resourceManager, settings.getRemotes(), settings.getCredentials(), logManager.getPullSettings(), config, hookRunner), term);

        final FactoryAction pushAction = new FactoryAction(new PushFactory(logManager, autoCompleteManager, settings.getRemotes(), config), term);
        registerFactory(ActionIds.PUSH_MENU, new PushMenuFactory(pushAction, bindingBuilder, logManager, repoServices.getPushTargets(), autoCompleteManager, config), term);
        register(ActionIds.PUSH, pushAction);

        if (RepoFacade.bindingActionVisible) {
            register(ActionIds.PUSH_BINDING, bindingBuilder);
        } else {
            unlistedActions.add(bindingBuilder);
        }

        register(ActionIds.COMMIT, new FactoryAction(new AbortActionFactory("Commit...", new CommitAction(commitSelectionManager, (RepoEnvironment) autoCompleteManager, repoServices.getCommitMessages(), repoServices.getCommitService())), term));
        registerFactory(ActionIds.REVERT, new RevertFactory(autoCompleteManager), term);
        registerFactory(ActionIds.MERGE, new MergeFactory(logManager, autoCompleteManager, settings.getCredentials(), repoServices, repoServices.getMergeSettings(), lifecycle, hookRunner), term);
        registerFactory(ActionIds.BRANCH_ADD, new AddBranchFactory(autoCompleteManager), term);
        registerFactory(ActionIds.BRANCH_DELETE, new DeleteBranchFactory(autoCompleteManager), term);
        registerFactory(ActionIds.BRANCH_RENAME, new RenameBranchFactory(autoCompleteManager), term);
        registerFactory(ActionIds.BRANCH_CHECKOUT, new CheckoutFactory(autoCompleteManager, false), term);
        registerFactory(ActionIds.BRANCH_CHECKOUT_FORCED, new CheckoutFactory(autoCompleteManager, true), term);
        registerFactory(ActionIds.CLONE, new CloneFactory(autoCompleteManager), term);
        registerFactory(ActionIds.INIT, new InitFactory(autoCompleteManager), term);
        registerFactory(ActionIds.DOWNLOAD_FILES, downloadActionFactory, term);
        registerFactory(ActionIds.IGNORE, new IgnoreFactory(autoCompleteManager), term);
        registerFactory(ActionIds.CLEAN, new CleanFactory(commandExecutor, repoState, autoCompleteManager), term);

        registerFactory(ActionIds.STAGE, new StageFactory(autoCompleteManager), term);
        registerFactory(ActionIds.UNSTAGE, new UnstageFactory(autoCompleteManager), term);
        registerFactory(ActionIds.RESOLVE, new ResolveFactory(repoServices.getDiffService(), formatter, autoCompleteManager), term);

        registerFactory(ActionIds.STAGE_ALL, StagingFactories.create(logManager.getStagingSettings(), stateManager, autoCompleteManager), term);
        stateManager.setStagingAction(StagingFactories.createForPane(logManager.getStagingSettings(), stateManager, autoCompleteManager, term));
        registerFactory(ActionIds.RESET, new ResetFactory(autoCompleteManager), term);
        registerFactory(ActionIds.REMOVE, new RemoveFactory(autoCompleteManager), term);
        register(ActionIds.MOVE_UP, new MoveCommitAction(false, term, bookmarkService, autoCompleteManager));
        register(ActionIds.MOVE_DOWN, new MoveCommitAction(true, term, bookmarkService, autoCompleteManager));
        registerFactory(ActionIds.REBASE, new RebaseFactory(autoCompleteManager, logManager.getCommitSettings()), term);
        registerFactory(ActionIds.REBASE_CONTINUE, new RebaseContinueFactory(autoCompleteManager), term);

        register(ActionIds.REBASE_INTERACTIVE, new InteractiveRebaseAction(term, autoCompleteManager, taskRegistry, repoServices.getInteractiveRebase()));

        registerFactory(ActionIds.CHERRY_PICK, new CherryPickFactory(autoCompleteManager), term);
        registerFactory(ActionIds.REVERT_COMMIT, new RevertCommitFactory(autoCompleteManager, term), term);
        registerFactory(ActionIds.RESET_TO, new ResetToFactory(autoCompleteManager), term);
        registerFactory(ActionIds.SQUASH, new SquashFactory(autoCompleteManager), term);

        final SplitCommitFactory rebaseActionsFactory = new SplitCommitFactory(autoCompleteManager);
        registerFactory(ActionIds.MODIFY_COMMIT, new ModifyCommitFactory(rebaseActionsFactory, repoServices.getCommitEditor(), autoCompleteManager, term), term);
        registerFactory(ActionIds.SPLIT_COMMIT, rebaseActionsFactory, term);
        registerFactory(ActionIds.REWORD, new RewordFactory(autoCompleteManager), term);
        registerFactory(ActionIds.DROP_COMMIT, new DropCommitFactory(autoCompleteManager), term);

        registerFactory(ActionIds.SET_AUTHOR_DATE, new AuthorDateFactory(calendarProvider, autoCompleteManager), term);
        registerFactory(ActionIds.SET_COMMIT_DATE, new CommitDateFactory(calendarProvider, autoCompleteManager), term);
        registerFactory(ActionIds.SET_DATES, new DatesFactory(calendarProvider, autoCompleteManager), term);
        stateManager.registerSettingActions("git.compactChanges", configService, rootId, actionManager);

        register(ActionIds.COMPACT_CHANGES, stateManager.createCompactAction());
        register(ActionIds.IGNORE_WHITESPACE, stateManager.createWhitespaceAction());
        register(ActionIds.SHOW_LINE_NUMBERS, stateManager.createLineNumbersAction());
        register(ActionIds.NEW_WINDOW, new NewWindowAction(contextProvider.getWindow(), term, repoServices.getBookmarks()));

        registerFactory(ActionIds.OPERATION_LOG, operationLogDisplayer, term);
        registerFactory(ActionIds.COMPARE_WITH_HEAD, CompareFactories.withHead(repoServices.getDiffService(), settings.getStatusModel().getIndex(), formatter, autoCompleteManager), term);
        registerFactory(ActionIds.COMPARE_WITH_INDEX, CompareFactories.withIndex(repoServices.getDiffService(), settings.getStatusModel().getIndex(), formatter, autoCompleteManager), term);
        register(ActionIds.CLOSE_WINDOW, new CloseWindowAction(contextProvider.getWindow(), term, repoServices.getWindowCloser()));

        if (repoServices.getPullRequestSupport().isAvailable()) {
            register(ActionIds.PULL_REQUEST_CREATE, new CreatePullRequestAction(repoServices, term, autoCompleteManager));
            register(ActionIds.PULL_REQUEST_REVIEW, new ReviewPullRequestAction(editSession, term, autoCompleteManager, repoServices));
            register(ActionIds.PULL_REQUEST_COMMENT, new CommentPullRequestAction(editSession, term, autoCompleteManager));
        }

        register(ActionIds.ISSUE_OPEN, IssueActions.open(term, autoCompleteManager));
        register(ActionIds.ISSUE_COPY_ID, IssueActions.copyId(term, autoCompleteManager));
        register(ActionIds.ISSUE_COPY_URL, IssueActions.copyUrl(term, autoCompleteManager));
        register(ActionIds.ISSUE_REFRESH, IssueActions.refresh(term, autoCompleteManager));

        register(ActionIds.COPY_MESSAGE, new CopyMessageAction(term, repoServices.getClipboard(), autoCompleteManager));
        register(ActionIds.SHOW_CHANGES, new ShowChangesAction(term, autoCompleteManager, stateManager, repoServices));
        registerFactory(ActionIds.SEARCH, new SearchFactory(logManager.getSearchSettings(), autoCompleteManager), term);
        register(ActionIds.EXPORT_PATCH, new ExportPatchAction(term, commandExecutor, autoCompleteManager));
        register(ActionIds.LOG_FILTER, LogFilterActions.create(repoServices.getLogService(), term, autoCompleteManager));
        register(ActionIds.BLAME, BlameActions.create(repoServices.getLogService(), term, autoCompleteManager));
        registerFactory(ActionIds.GOTO_COMMIT, new GotoCommitFactory(logManager.getCommitSettings(), autoCompleteManager), term);

        registerFactory(ActionIds.OPEN_LOG, new OpenLogFactory(autoCompleteManager, logManager, repoServices.getBookmarks(), resourceManager), term);

        registerFactory(ActionIds.STASH_SAVE, new StashSaveFactory(autoCompleteManager), term);
        registerFactory(ActionIds.STASH_APPLY, new StashApplyFactory(autoCompleteManager), term);
        registerFactory(ActionIds.STASH_POP, new StashPopFactory(autoCompleteManager, repoState, resourceManager), term);
        registerFactory(ActionIds.STASH_DROP, new StashDropFactory(autoCompleteManager), term);
        registerFactory(ActionIds.STASH_SHOW, new StashShowFactory(autoCompleteManager, repoState), term);
        registerFactory(ActionIds.STASH_RENAME, new StashRenameFactory(autoCompleteManager), term);

        register(ActionIds.SHOW_DIFF, new ShowDiffAction(term, editManager));
        register(ActionIds.SHOW_UNTRACKED, FileFilterActions.untracked(watchManager, term, repositoryModel));
        register(ActionIds.SHOW_IGNORED, FileFilterActions.ignored(watchManager, term, repositoryModel));
        register(ActionIds.SHOW_UNCHANGED, FileFilterActions.unchanged(watchManager, term, repositoryModel));
        register(ActionIds.FLAT_VIEW, authCaller.createFlatViewAction());

        register(ActionIds.PERSPECTIVE_MAIN, windowManager.createPerspectiveAction("main"));
        register(ActionIds.PERSPECTIVE_REVIEW, windowManager.createPerspectiveAction("review"));
        register(TabActionIds.NEXT_TAB, contextProvider.createNextTabAction());
        register(TabActionIds.PREVIOUS_TAB, contextProvider.createPreviousTabAction());
        if (TabActionIds.CLOSE_TAB_ENABLED) {
            register(TabActionIds.CLOSE_TAB, contextProvider.createCloseTabAction());
        }
        register(ActionIds.RESET_LAYOUT, windowManager.createResetLayoutAction());
        register(ActionIds.MAXIMIZE_VIEW, windowManager.createMaximizeAction());

        register(ActionIds.SHOW_BRANCHES_VIEW, windowManager.createShowViewAction("branches"));
        register(ActionIds.SHOW_CHANGES_VIEW, windowManager.createShowViewAction("changes"));
        register(ActionIds.SHOW_MESSAGE_VIEW, windowManager.createShowViewAction("message"));
        register(ActionIds.SHOW_DIRECTORIES_VIEW, windowManager.createShowViewAction("directories"));
        register(ActionIds.SHOW_FILES_VIEW, windowManager.createShowViewAction("files"));
        register(ActionIds.SHOW_OUTPUT_VIEW, windowManager.createShowViewAction("output"));
        register(ActionIds.SHOW_OUTGOING_VIEW, windowManager.createShowViewAction("outgoing"));

        register(ActionIds.SHOW_HISTORY, HistoryActions.create(term, repoServices.getLogService(), calendarProvider, autoCompleteManager));

        registerContextOverride(ActionIds.USE_CASE_MENU, new FactoryAction(new ContextUseCaseFactory(useCaseFactory, autoCompleteManager), term));
        registerContextOverride(ActionIds.POPUP_MENU, new ContextPopupAction(term, config, autoCompleteManager));
        registerContextOverride(ActionIds.NAVIGATE, new ContextNavigateAction(new LogNavigator(logger, autoCompleteManager), term, autoCompleteManager));
        registerContextOverride(ActionIds.LFS_TRACK, new FactoryAction(new ContextLfsTrackFactory(autoCompleteManager, gitLfsQueryBuilder), term));
        registerContextOverride(ActionIds.LFS_LOCK, new FactoryAction(new ContextLfsLockFactory(gitLfsLockFileBuilder, autoCompleteManager), term));
        registerContextOverride(ActionIds.MOVE_UP, new FactoryAction(new ContextMoveCommitFactory(false, autoCompleteManager), term));
        registerContextOverride(ActionIds.MOVE_DOWN, new FactoryAction(new ContextMoveCommitFactory(true, autoCompleteManager), term));
        registerContextOverride(ActionIds.BLAME, new ContextBlameAction(repoServices.getLogService(), term, autoCompleteManager));
        registerContextOverride(ActionIds.PUSH_MENU, new FactoryAction(new ContextPushFactory(logManager, autoCompleteManager, settings.getRemotes(), config), term));
        registerContextOverride(ActionIds.PREVIOUS_CHANGE, new ContextPreviousChangeAction(term, autoCompleteManager));
        registerContextOverride(ActionIds.NEXT_CHANGE, new ContextNextChangeAction(term, autoCompleteManager));
        registerContextOverride(ActionIds.SYNC, new FactoryAction(new ContextSyncFactory(autoCompleteManager, resourceManager, settings.getRemotes(), settings.getCredentials(), logManager.getPullSettings(), config, hookRunner), term));

        notificationService.contributeActions((BiConsumer<ActionId, ActionBase>) this::register, rootId);

        registerCommitsOverride(ActionIds.BLAME, new CommitsBlameAction(term, autoCompleteManager, repoServices.getLogService()));

        registerCommitsOverride(ActionIds.SHOW_IN_BRANCHES, new BranchesViewAction(term, windowManager, autoCompleteManager));

        registerCommitsOverride(ActionIds.MOVE_UP, new CommitsMoveCommitAction(false, term, autoCompleteManager));
        registerCommitsOverride(ActionIds.MOVE_DOWN, new CommitsMoveCommitAction(true, term, autoCompleteManager));
        registerCommitsOverride(ActionIds.NAVIGATE, new CommitsNavigateAction(term, autoCompleteManager));
        registerCommitsOverride(ActionIds.USE_CASE_MENU, new CommitsUseCaseAction(useCaseFactory, term, autoCompleteManager));
        registerCommitsOverride(ActionIds.JUMP_TO_LOG, new CommitsJumpToLogAction(term, autoCompleteManager));
        registerCommitsOverride(ActionIds.SHOW_LOG, new CommitsShowLogAction(term, autoCompleteManager));
        registerCommitsOverride(ActionIds.POPUP_MENU, new CommitsPopupAction(term, config, autoCompleteManager));
        registerCommitsOverride(ActionIds.OPEN_FILE, new CommitsOpenFileAction(term, autoCompleteManager));
        registerCommitsOverride(ActionIds.OPEN_EXTERNAL, new CommitsOpenExternalAction(term, autoCompleteManager));

        changesPanelActions.add(new ChangesRunTaskAction(term, autoCompleteManager, taskRegistry));
        changesPanelActions.add(new ChangesTaskListAction(term, autoCompleteManager, taskRegistry));

        trackedActions.add(bindingBuilder);
    }

    @NotNull
    public KeyBindings createKeyBindings(final KeySource source, final ContextProvider contextProvider) {
        return new KeyBindings(getActions(), source, contextProvider);
    }

    public void dispose() {
        lifecycle.fire((Object) null);
    }

    private ActionBase registerFactory(final ActionId id, final ActionFactory useCaseFactory, @NotNull final ActionScope term) {
        final FactoryAction bindingBuilder = new FactoryAction(useCaseFactory, term);
        register(id, bindingBuilder);
        return bindingBuilder;
    }
}
