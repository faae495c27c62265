/*
 * Shows the diff of the file change selected in a change list, in either a working-tree or an
 * index comparison. The selection listener set up by initializeLoaders calls selectChange, and
 * each change becomes a ChangePreviewSpec carrying the whitespace and resolve-preference settings.
 * The title comes from describeChange plus the preview loader's EOL and mode notes. createControl
 * must run before setViewMode or setDisplayMode, since updateVisibility uses the panel and header
 * controls it creates. A WorkingTreeTakeBlockGuard reads displayMode to decide when taking a block
 * needs confirmation.
 */
package norterex;

import java.util.List;
import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DiffViewPane extends DiffViewBase {
	private final ViewPreferences options;
	private final CommitSource fileDiffOptions;
	private final ActionBase headTree;
	private final ActionBase workingTree;
	private final TakeBlockGuard takeBlockGuard;
	private Composite panel;
	/**
	 * viewMode is the user's choice and is stored in options; displayMode is what is currently
	 * shown, and setDisplayMode can change it without touching the stored choice.
	 */
	private ViewMode viewMode = ViewMode.WORKING_TREE;
	/**
	 * Package-private so WorkingTreeTakeBlockGuard can read it.
	 */
	ViewMode displayMode;
	private ChangeList changeList;
	private Control headControl;
	private Control workingControl;
	private boolean ignoreWhitespace;
	/**
	 * Passed into each new preview spec. onSelectionChanged sets it and setDisplayMode resets it
	 * to NONE; it is null until one of them runs.
	 */
	private PreferenceKind resolvePreference;

	public DiffViewPane (
			@NotNull DiffSettings controlSettings,
			@NotNull ViewContext viewContext,
			ViewPreferences options,
			@NotNull EventRegistry bindings,
			@NotNull ContentOptions contentOptions,
			@NotNull ClientEnvironmentFactory environmentFactory,
			TaskRunner taskQueue,
			DiffOptions callbacks,
			@NotNull CommitSource fileDiffOptions,
			@NotNull DiffActions fileActions,
			@NotNull UiContext ctx) {

		super(controlSettings, viewContext, contentOptions, fileActions);
		this.displayMode = this.viewMode;
		this.options = options;
		this.fileDiffOptions = fileDiffOptions;
		this.viewMode = options.getViewMode();
		this.displayMode = this.viewMode;
		this.ignoreWhitespace = options.isIgnoreWhitespace();
		DiffBinder.bind(this, bindings);
		this.headTree = new ViewModeAction(this.getViewer(), ViewMode.INDEX, this);
		this.workingTree = new ViewModeAction(this.getViewer(), ViewMode.WORKING_TREE, this);
		this.setInitializer(new ViewInitializer(this, environmentFactory, taskQueue, callbacks));
		this.takeBlockGuard = new WorkingTreeTakeBlockGuard(this, ctx);
	}

	@Override
	@Nullable
	public FileChange findChange (int direction) {
		List changes = this.changeList.getSelectedChanges();
		// With only one change selected, the search runs over all changes so stepping can move
		// past it; with several selected, it stays within the selection.
		if (changes.size() == 1) {
			changes = this.changeList.getAllChanges();
		}

		FileChange currentChange = (FileChange)this.getSelectedChange();
		if (currentChange == null) {
			return null;
		}
		else {
			// Matches by path and change kind rather than by identity, so a re-created change
			// object for the same file still finds its place.
			int index = CollectionUtil.findIndex(changes, currentChange, (given0, given1) -> {
				return Objects.equals(((FileChange)given0).getPath(), ((FileChange)given1).getPath())
						&& ((FileChange)given0).getChangeKind() == ((FileChange)given1).getChangeKind();
			});
			if (index < 0) {
				return null;
			}
			else {
				int lastIndex = changes.size() - 1;
				int nextIndex = index + direction;

				while(Bounds.isInRange(0L, nextIndex, lastIndex)) {
					FileChange change = (FileChange)changes.get(nextIndex);
					if (ChangePreviewSpec.resolve(change, ViewMode.WORKING_TREE) != null) {
						this.changeList.select(change);
						return change;
					}

					nextIndex += direction;
				}

				return null;
			}
		}
	}

	/**
	 * Builds a title of the form "Changes of old → new - mode". The arrow part appears only when a
	 * non-empty previous side exists, and the current preview loader then appends its notes in
	 * parentheses.
	 */
	protected String describeChange (FileChange change) {
		StringBuilder sb = new StringBuilder();
		sb.append("Changes of ");
		ChangeSide previousContents = change.getPrevious();
		if (previousContents != null && !previousContents.isEmpty()) {
			sb.append(previousContents.getPath().getPath());
			sb.append(" \u2192 ");
		}

		sb.append(change.getPath().getPath());
		sb.append(" - ");
		sb.append(this.displayMode.getDisplayName());
		// Null before any preview has been loaded; in that case the title gets no notes.
		PreviewLoader previewLoader = (PreviewLoader)this.getPreviewSource();
		if (previewLoader != null) {
			previewLoader.appendModeInfo(sb);
		}

		return sb.toString();
	}

	@NotNull
	protected PreviewSpec createContentsLoader (@NotNull FileChange change) {
		return new ChangePreviewSpec(change, this, this.ignoreWhitespace, this.resolvePreference, this.fileDiffOptions);
	}

	/**
	 * Equal contents keys mean the same change, which decides whether onSelectionChanged treats a
	 * new selection as a different file.
	 */
	protected boolean isSameChange (@NotNull FileChange change1, @NotNull FileChange change2) {
		return java.util.Objects.equals(change1.getContentsKey(), change2.getContentsKey());
	}

	@Override
	@NotNull
	protected Refresher createRefresher () {
		return new DiffRefresher(this);
	}

	@Override
	@NotNull
	public SelectionState getSelectionState () {
		DiffController controller = this.getController();
		RefState leftState = controller.getLeftSide().getState();
		SideModel rightSide = controller.getRightSide();
		RefState rightState = rightSide.getState();
		// Uses the displayed mode, not the stored viewMode; the last flag tells whether the right
		// side is the active one.
		boolean index = this.displayMode == ViewMode.INDEX;
		return new SelectionState(leftState, rightState, index, controller.getActiveSide() == rightSide);
	}

	@Nullable
	public ViewMode getViewMode () {
		return this.viewMode;
	}

	public void setViewMode (@NotNull ViewMode viewMode) {
		// Acts when either the stored or the displayed mode differs, so it also undoes a temporary
		// setDisplayMode. It then persists the mode, refreshes the viewer and fires CHANGED.
		if (this.viewMode != viewMode || this.displayMode != viewMode) {
			this.viewMode = viewMode;
			this.displayMode = viewMode;
			this.updateVisibility();
			this.options.setViewMode(viewMode);
			this.getViewer().refresh();
			this.fireEvent(ChangeEvent.CHANGED);
		}

	}

	public boolean isIgnoreWhitespace () {
		return this.ignoreWhitespace;
	}

	/**
	 * Persists and refreshes even when the value is unchanged; the flag reaches previews through
	 * createContentsLoader.
	 */
	public void setIgnoreWhitespace (boolean ignoreWhitespace) {
		this.ignoreWhitespace = ignoreWhitespace;
		this.options.setIgnoreWhitespace(ignoreWhitespace);
		this.getViewer().refresh();
		this.fireEvent(ChangeEvent.CHANGED);
	}

	/**
	 * Must run before findChange or any selection event, because both use changeList.
	 */
	public void initializeLoaders (
			@NotNull ChangeList changeList,
			@NotNull ClientEnvironmentFactory environmentFactory,
			@NotNull ContentsFactory contentsFactory,
			OptionsProvider optionsProvider,
			@NotNull DiffActionsBinding selectionActions) {

		this.changeList = changeList;
		changeList.addSelectionListener(this::onSelectionChanged);
		this.getController().setActions(selectionActions);
		this.initializeLoaders(environmentFactory, contentsFactory);
		this.getController().setOptions(optionsProvider.getOptions());
	}

	public ActionBase createWorkingTreeView () {
		return new ReloadAction(this.getViewer(), this);
	}

	public ActionBase getHeadView () {
		return this.headTree;
	}

	public ActionBase getWorkingView () {
		return this.workingTree;
	}

	ViewMode getDisplayMode () {
		return this.displayMode;
	}

	void setDisplayMode (ViewMode displayMode) {
		// Reset to NONE even when the mode is unchanged, so the next preview is built with no
		// resolve preference.
		this.resolvePreference = PreferenceKind.NONE;
		if (displayMode != this.displayMode) {
			this.displayMode = displayMode;
			this.updateVisibility();
			this.getViewer().refresh();
		}

	}

	ChangeList getChangeList () {
		return this.changeList;
	}

	/**
	 * A new selection counts as a change when exactly one of old and new is null, or when their
	 * contents keys differ. In that case the preference becomes PREFER_DEFINED and the guard will
	 * ask for confirmation again. If the file stays the same but its status kind or object kind
	 * changed, PREFER_CURRENT is used instead. Otherwise the previous preference is kept.
	 */
	private void onSelectionChanged () {
		FileChange oldChange = (FileChange)this.getSelectedChange();
		FileChange newChange = (FileChange)this.changeList.getSelection();
		// The null checks come first, so isSameChange never receives a null newChange.
		boolean change = oldChange == null && newChange != null || oldChange != null && newChange == null || oldChange != null && !this.isSameChange(
				oldChange,
				newChange
		);
		boolean metadata = oldChange != null && newChange != null && (StatusKind.of(oldChange.getObjectKind()) != StatusKind.of(newChange.getObjectKind()) || ObjectKind.of(
				oldChange.getType()) != ObjectKind.of(newChange.getType()));
		if (change) {
			this.resolvePreference = PreferenceKind.PREFER_DEFINED;
			this.takeBlockGuard.requireConfirmation();
		}
		else if (metadata) {
			this.resolvePreference = PreferenceKind.PREFER_CURRENT;
		}

		this.selectChange(newChange, ChangeEvent.CHANGED);
	}

	private void updateVisibility () {
		// The HEAD header shows only in working-tree mode and the Working Tree header only in
		// index mode; this fails if createControl has not created the controls yet.
		this.headControl.setVisible(this.displayMode == ViewMode.WORKING_TREE);
		this.workingControl.setVisible(this.displayMode == ViewMode.INDEX);
		this.panel.layout();
	}

	@Override
	public Composite createControl (Composite parent, ControlContext ctx) {
		// Stacks the HEAD header, the diff control and the Working Tree header in rows 0 to 2 of a
		// grid on a new panel. It then applies the current visibility and registers the take-block
		// guard with the controller. The diff control is returned, not the panel.
		this.panel = LayoutUtil.createPanel(parent);
		Composite imageControl = this.createControl(this.panel, false, ctx);
		RenderOptions renderOptions = this.getController().getRenderOptions();
		this.headControl = (new TreeView("HEAD", true, this.headTree, renderOptions, this.panel)).create();
		this.workingControl = (new TreeView("Working Tree", false, this.workingTree, renderOptions, this.panel)).create();
		GridLayoutBuilder layout = GridLayoutBuilder.create(this.panel, true);
		layout.beginRow();
		layout.addSpacer();
		layout.beginRow();
		layout.endLayout();
		layout.add(this.headControl, 0, 0);
		layout.add(imageControl, 0, 1);
		layout.add(this.workingControl, 0, 2);
		this.updateVisibility();
		this.getController().addGuard(this.takeBlockGuard);
		return imageControl;
	}

	/** Offers the action (staging the file shown) in the diff text's context menu. */
	public void setStagingAction (@NotNull ActionBase stagingAction) {
		this.getViewer().addMenuAction(stagingAction);
	}

	/**
	 * Keeps the Compact Changes choice under {@code key} of the store and puts the diff's option toggles (compact,
	 * ignore whitespace, line numbers) into the tool bar group.
	 */
	public void registerSettingActions (@NotNull String key, @NotNull ViewSettings store, @NotNull ToolbarGroup group, @NotNull ActionManager actionManager) {
		DiffSettings settings = this.getSettings();
		// Restores the stored compact flag, defaulting to the current setting, and writes it back
		// on every settings event, including events about other settings.
		settings.setCompactLines(store.getBoolean(key, settings.isCompactLines()));
		settings.getEvents().addListener(event -> store.setBoolean(key, settings.isCompactLines()));
		group.add(ActionIds.COMPACT_CHANGES, this.createCompactAction(), actionManager);
		group.add(ActionIds.IGNORE_WHITESPACE, this.createWhitespaceAction(), actionManager);
		group.add(ActionIds.SHOW_LINE_NUMBERS, this.createLineNumbersAction(), actionManager);
	}

	/** The toggle "Show Line Numbers": the diff shows the files' line numbers before its rows. */
	@NotNull
	public ActionBase createLineNumbersAction () {
		DiffSettings settings = this.getSettings();
		ActionBase action = new ActionBase("Show Line Numbers") {
			@Override
			protected void perform () {
				settings.setShowLineNumbers(!settings.isShowLineNumbers());
			}
		};
		action.setToggle(true);
		action.setChecked(settings.isShowLineNumbers());
		// Any settings event re-reads the flag, so the check mark stays in step when line numbers
		// are toggled elsewhere.
		settings.getEvents().addListener(event -> action.setChecked(settings.isShowLineNumbers()));
		return action;
	}

	/**
	 * These adapters cast the base class's untyped items, so every item must be a FileChange.
	 */
	@Override
	@NotNull
	protected PreviewSpec createLoader (@NotNull Object data) {
		return this.createContentsLoader((FileChange)data);
	}

	@Override
	protected String getChangeLabel (Object data) {
		return this.describeChange((FileChange)data);
	}

	@Override
	protected boolean isSameItem (@NotNull Object item1, @NotNull Object item2) {
		return this.isSameChange((FileChange)item1, (FileChange)item2);
	}
}
