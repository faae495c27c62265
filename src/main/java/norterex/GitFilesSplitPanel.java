/*
 * Shows a set of Git file changes either in one combined table or in two tables, one for
 * working-tree changes and one for index changes, stacked in a sash inside a stack panel.
 * setChanges splits each incoming list with partitionChanges and fills all three tables, so
 * switching modes needs no reload. Queries and selection go to whichever table activeTable picks,
 * based on verticalMode and indexFirst. Settings that apply to every table (labels, filters,
 * actions and table listeners) are sent to all three. Selection and focus changes are forwarded to
 * the listeners registered with addChangeListener, except while the updating flag is set.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitFilesSplitPanel implements FilesView {
	/**
	 * Read by tableFlags when the sash is built, so a change only affects sashes created later.
	 */
	private static final BooleanProp splitVerticalOption = new VerticalSplitOption();
	/**
	 * Decides which of the two split tables is created first, and so which one comes first in the
	 * sash.
	 */
	public static final BooleanProp workingTreeFirstOption = new WorkingTreeFirstOption();

	private final List<Runnable> listeners = new ArrayList<>();
	private final DiffViewPane tabs;
	private final ViewSettings viewSettings;
	private final StackPanel container;
	private final GitFilesTable stackLayout;
	private final SashPanel sashForm;
	private final GitFilesTable wtTable;
	private final GitFilesTable indexTable;
	boolean splitVertical;
	private boolean indexFirst;
	private boolean verticalMode;

	/**
	 * Set only while setChanges refills the tables, so that the selection events this causes are
	 * not sent to listeners one by one.
	 */
	private boolean updating;

	public static int tableFlags() {
		// Picks one of two orientation flags from the option, and always adds the same extra flag.
		return ((splitVerticalOption.getValue()) ? 512 : 256) | 0x10000;
	}

	/*
	 * Returns whether the change is shown in the working tree table.
	 */
	public static boolean isVisible(final @NotNull FileChange change) {
		// Changes with no present entry type are always shown here. A present one is hidden when
		// its object is MISSING, or when it is a DIRECTORY whose entry type is FILE, or when it
		// has no object kind and is DELETED.
		if (!isWorkingTree(change)) {
			return true;
		}
		final ObjectKind wtObjectKind = change.getObjectKind();
		if (wtObjectKind == ObjectKind.MISSING) {
			return false;
		} else if (wtObjectKind == ObjectKind.DIRECTORY) {
			return change.getEntryType() != EntryType.FILE;
		} else if (wtObjectKind == null) {
			return change.getChangeKind() != ChangeKind.DELETED;
		} else {
			return true;
		}
	}

	/*
	 * Returns whether the change is shown in the index table.
	 */
	public static boolean isWorkingTree(final @NotNull FileChange change) {
		return EntryType.isPresent(change.getEntryType());
	}

	public static void setSeparateWtIndex(final boolean separateWtIndex, final ViewSettings viewSettings) {
		viewSettings.setBoolean("project.files.git.separateWtIndex", separateWtIndex);
	}

	public GitFilesSplitPanel(final FileColumnFactory metrics, final DiffViewPane tabs, final CommitSource commitSource,
			final RepositoryWindow window, final Composite parent) {
		this.tabs = tabs;

		viewSettings = window.getViewSettings();
		final ProjectConfig project = window.getProject().getConfig();

		final Runnable listener = this::notifyListeners;

		container = new StackPanel(parent);
		container.setData("miratra.border", Boolean.FALSE);

		// The combined table is built first, so it is the stack panel's first child. The sash
		// comes next.
		stackLayout = createCombinedTable(metrics, commitSource, project, listener, container);

		sashForm = new SashPanel(container, tableFlags());
		sashForm.setData("miratra.border", Boolean.FALSE);
		// Creating a table inside the sash is what places it there, so this order sets which table
		// comes first on screen.
		if (workingTreeFirstOption.getValue()) {
			wtTable = createWorkingTreeTable(metrics, commitSource, project, listener, sashForm);
			indexTable = createIndexTable(metrics, commitSource, project, listener, sashForm);
		} else {
			indexTable = createIndexTable(metrics, commitSource, project, listener, sashForm);
			wtTable = createWorkingTreeTable(metrics, commitSource, project, listener, sashForm);
		}

		LayoutUtils.configureSash(sashForm);

		final boolean separateWtIndex = viewSettings.getBoolean("project.files.git.separateWtIndex", true);
		// Must run after all three tables exist, because it reads their selection and item counts
		// to pick the table on top.
		setSplitVertical(separateWtIndex);
	}

	@Override
	public boolean isEnabled() {
		return wtTable.isEnabled();
	}

	@Override
	public void setLabelProvider(final Function descriptionCallback) {
		stackLayout.setLabelProvider(descriptionCallback);
		wtTable.setLabelProvider(descriptionCallback);
		indexTable.setLabelProvider(descriptionCallback);
	}

	@Override
	public List getItems() {
		return activeTable().getItems();
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	@Override
	public void setSelection(final java.util.Collection selectedChanges) {
		activeTable().setSelection(selectedChanges);
		notifyListeners();
	}

	@Override
	public void setFocus() {
		activeTable().setFocus();
	}

	@Override
	public void addTableListener(final TableListener listener) {
		stackLayout.addTableListener(listener);
		wtTable.addTableListener(listener);
		indexTable.addTableListener(listener);
	}

	@Override
	public void addAction(final ActionBase viewListener) {
		stackLayout.addAction(viewListener);
		wtTable.addAction(viewListener);
		indexTable.addAction(viewListener);
	}

	public void selectChange(final GitFileChange activeChange) {
		activeTable().selectChange(activeChange);
	}

	@Override
	public List getSelection() {
		return activeTable().getSelection();
	}

	@Override
	public Set getResources() {
		// Union of all three tables, so a resource shown in more than one of them appears once.
		final Set resources = new HashSet<>();
		resources.addAll(stackLayout.getResources());
		resources.addAll(wtTable.getResources());
		resources.addAll(indexTable.getResources());
		return resources;
	}

	@Override
	public void addChangeListener(final Runnable listener) {
		listeners.add(listener);
	}

	@Override
	public int getItemCount() {
		return activeTable().getItemCount();
	}

	@Override
	public void setFilter(@Nullable final String filter) {
		stackLayout.setFilter(filter);
		wtTable.setFilter(filter);
		indexTable.setFilter(filter);
	}

	@Override
	public void setChanges(final List changes, final Set toCommitRaw, final boolean amend,
			final boolean canEditAmendChange) {
		// Captured before the tables are refilled, so it can be compared with the new selection
		// once they are filled.
		final List selection = getSelection();
		updating = true;
		try {
			stackLayout.setChanges(changes, toCommitRaw, amend, canEditAmendChange);

			final List wtChanges = new ArrayList(changes.size());
			final List indexChanges = new ArrayList(changes.size());
			partitionChanges(changes, wtChanges, indexChanges);

			final Set wtToCommitRaw = new HashSet(toCommitRaw.size());
			final Set indexToCommitRaw = new HashSet(toCommitRaw.size());
			partitionChanges(toCommitRaw, wtToCommitRaw, indexToCommitRaw);

			// The split tables always get false for canEditAmendChange; only the combined table
			// gets the caller's value.
			wtTable.setChanges(wtChanges, wtToCommitRaw, amend, false);
			indexTable.setChanges(indexChanges, indexToCommitRaw, amend, false);

			// Runs while updating is still set, so any setWorkingTreeFirst call it makes switches
			// tables without notifying listeners.
			updateLayout();
		} finally {
			updating = false;
		}
		if (!selection.equals(getSelection())) { // a selected file left the table: the diff pane follows
			notifyListeners();
		}
	}

	public ActionBase createAction() {
		return new SplitPanelAction(this);
	}

	private GitFilesTable activeTable() {
		return verticalMode ? stackLayout : ((indexFirst) ? indexTable : wtTable);
	}

	private void notifyListeners() {
		if (updating) {
			return;
		}

		// Iterates over a copy, so a listener that registers another listener while running does
		// not break the loop.
		final Runnable[] toNotify = listeners.toArray(new Runnable[0]);
		for (final Runnable listener : toNotify) {
			listener.run();
		}
	}

	void setSplitVertical(final boolean newSplitVertical) {
		splitVertical = newSplitVertical;
		setSeparateWtIndex(newSplitVertical, viewSettings);

		// Taken from the table that was active before the switch, then put back on whichever table
		// is active afterwards.
		final List prevChanges = activeTable().getSelection();

		updateLayout();

		/*
		 * Decide on whether the working tree or the index table should be active.
		 *
		 * More items in index => index (otherwise working tree)
		 */
		if (!verticalMode && wtTable.getItemCount() != 0 && indexTable.getItemCount() != 0) {
			final List prevWtChanges = new ArrayList<>();
			final List prevIndexChanges = new ArrayList<>();
			partitionChanges(prevChanges, prevWtChanges, prevIndexChanges);
			// Example: with 3 selected changes in the index and 1 in the working tree, this passes
			// true, so the index table becomes active.
			setWorkingTreeFirst(prevIndexChanges.size() > prevWtChanges.size());
		}
		tabs.setIgnoreWhitespace(!splitVertical);
		// Also notifies listeners, because setSelection always does.
		setSelection(prevChanges);
	}

	private void updateLayout() {
		// When the split is off, or both split tables are empty, the combined table is shown. If
		// exactly one split table has items, it fills the sash and becomes active.
		if (!splitVertical) {
			applyViewMode(true);
			return;
		}

		final boolean wtEmpty = wtTable.getItemCount() == 0;
		final boolean indexEmpty = indexTable.getItemCount() == 0;
		if (wtEmpty && indexEmpty) {
			applyViewMode(true);
			return;
		}

		applyViewMode(false);
		if (indexEmpty) {
			sashForm.setMaximizedControl(wtTable.getControl());
			setWorkingTreeFirst(false);
		} else if (wtEmpty) {
			sashForm.setMaximizedControl(indexTable.getControl());
			setWorkingTreeFirst(true);
		} else {
			sashForm.setMaximizedControl(null);
		}
	}

	private void applyViewMode(final boolean newVerticalMode) {
		// Read before verticalMode changes, because activeTable depends on it.
		final boolean wasFocused = activeTable().isFocused();
		verticalMode = newVerticalMode;
		tabs.setIgnoreWhitespace(verticalMode);

		final Control currentContainer = this.container.getTopControl();
		if (this.verticalMode) {
			// If the right control is already on top, the method returns early and focus is not
			// moved.
			if (currentContainer == stackLayout.getControl()) {
				return;
			}
			this.container.setTopControl(stackLayout.getControl());
		} else {
			if (currentContainer == sashForm) {
				return;
			}
			this.container.setTopControl(sashForm);
		}

		if (wasFocused) {
			activeTable().setFocus();
		}

		tabs.setIgnoreWhitespace(verticalMode);
	}

	@SuppressWarnings("rawtypes")
	private void setWorkingTreeFirst(final boolean newIndexFirst) {
		// The argument set to true makes the index table active. When the split is off, only the
		// flag is stored.
		indexFirst = newIndexFirst;
		if (!splitVertical) {
			return;
		}

		if (newIndexFirst) {
			if (wtTable.isFocused()) {
				indexTable.setFocus();
			}
			// Clears the other table's selection, so only one split table has selected rows at a
			// time.
			wtTable.setSelection(Collections.emptyList());
		} else {
			if (indexTable.isFocused()) {
				wtTable.setFocus();
			}
			indexTable.setSelection(Collections.emptyList());
		}

		this.tabs.setViewMode((newIndexFirst) ? ViewMode.INDEX : ViewMode.WORKING_TREE);
		// Skipped while updating, like every call to notifyListeners.
		notifyListeners();
	}

	@SuppressWarnings("rawtypes")
	private GitFilesTable createCombinedTable(final FileColumnFactory metrics, final CommitSource commitSource,
			final ProjectConfig project, final Runnable listener, final Composite parent) {
		final ColumnTable table = new ColumnTable(true, parent);
		table.setHeaderVisible(false);

		final DiffSource diffSource = commitSource.getDiffSource();
		// The combined table keeps both per-side state columns, passing false for them, and passes
		// true for a single combined state column.
		table.addColumn(NameColumn.create(diffSource), true, 200);
		table.addColumn(new PathColumn(metrics, diffSource), false, 500);
		table.addColumn(new IndexStateColumn(), false);
		table.addColumn(new WorkingTreeStateColumn(), false);
		table.addColumn(new CombinedStateColumn(), true, 75);
		table.addColumn(metrics.createDirectoryColumn(), true, 300);

		table.addColumn(new CommitColumn(commitSource), false);
		table.addColumn(new TypeColumn(), false);
		table.addColumn(new SizeColumn(), false);
		table.addColumn(new ModifiedColumn(), false);

		// Each table gets its own config node, so column settings are stored separately for each
		// table.
		configureTable(table, listener, project.getNode("project.files.git"));
		return new GitFilesTable(table);
	}

	@SuppressWarnings("rawtypes")
	private GitFilesTable createWorkingTreeTable(final FileColumnFactory metrics, final CommitSource commitSource,
			final ProjectConfig project, final Runnable listener, final Composite parent) {
		final ColumnTable table = new ColumnTable(true, parent);
		table.setHeaderVisible(false);

		final DiffSource diffSource = commitSource.getDiffSource();
		table.addColumn(new WorkingTreeFileTable(this, "Name", diffSource), true, 200);
		table.addColumn(new PathColumn(metrics, diffSource), false, 500);
		table.addColumn(new WorkingTreeStateColumn("State"), true, 75);
		table.addColumn(metrics.createDirectoryColumn(), true, 300);

		table.addColumn(new CommitColumn(commitSource), false);
		table.addColumn(new TypeColumn(), false);
		table.addColumn(new SizeColumn(), false);
		table.addColumn(new ModifiedColumn(), false);

		configureTable(table, listener, project.getNode("project.files.git.wt"));

		// Getting focus, or getting a selection, makes this table the active one and clears the
		// index table's selection.
		table.addFocusListener(() -> setWorkingTreeFirst(false));
		table.addSelectionListener(() -> setWorkingTreeFirst(false)); // a row selected without focus (a click) makes the table the active one too

		return new GitFilesTable(table);
	}

	@SuppressWarnings("rawtypes")
	private GitFilesTable createIndexTable(final FileColumnFactory metrics, final CommitSource commitSource,
			final ProjectConfig project, final Runnable listener, final Composite parent) {
		final ColumnTable table = new ColumnTable(true, parent);
		table.setHeaderVisible(false);

		final DiffSource diffSource = commitSource.getDiffSource();
		table.addColumn(new IndexFileTable(this, "Name", diffSource), true, 200);
		table.addColumn(new PathColumn(metrics, diffSource), false, 500);
		table.addColumn(new IndexStateColumn("State"), true, 75);
		table.addColumn(metrics.createDirectoryColumn(), true, 300);

		// Unlike the other two tables, the index table has no commit or type column.
		table.addColumn(new SizeColumn(), false);
		table.addColumn(new ModifiedColumn(), false);

		configureTable(table, listener, project.getNode("project.files.git.index"));

		table.addFocusListener(() -> setWorkingTreeFirst(true));
		table.addSelectionListener(() -> setWorkingTreeFirst(true));

		return new GitFilesTable(table);
	}

	@SuppressWarnings("rawtypes")
	private void configureTable(final ColumnTable table, final Runnable listener, final ConfigNode viewSettings) {
		table.setColumnWidth(3, 100);
		table.setSortColumns(new SortColumn[]{new SortColumn("Name", false),
						new SortColumn("Relative Directory", false)});
		table.setConfig(viewSettings);
		// setConfig comes before initialize, so the stored column settings are loaded when the
		// table is set up.
		table.initialize();
		// Every selection change in any table goes to notifyListeners, and so to the registered
		// listeners unless updating is set.
		table.addSelectionListener(listener);
		table.setComparator(GitFilesTable.COMPARATOR);
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	private static void partitionChanges(final java.util.Collection rawChanges,
			final java.util.Collection wtChanges, final java.util.Collection indexChanges) {
		// A change goes to the working-tree list when isVisible is true and to the index list when
		// isWorkingTree is true. A change whose entry type is absent always passes isVisible, so
		// every change lands in at least one list. A present, non-missing file change lands in
		// both.
		for (final GitFileChange change : (java.util.Collection<GitFileChange>) rawChanges) {
			if (isVisible(change)) {
				wtChanges.add(change);
			}
			if (isWorkingTree(change)) {
				indexChanges.add(change);
			}
		}

		// Holds because every change is added at least once. Changes that go into both lists make
		// the sum larger than the input size.
		Check.isTrue(wtChanges.size() + indexChanges.size() >= rawChanges.size());
	}

	@Override
	public void select(final FileItem gadget) {
		// Any FileItem that is not a GitFileChange fails this cast with ClassCastException.
		selectChange((GitFileChange) gadget);
	}
}
