/*
 * Base for a searchable, single-selection list dialog: a filter text field above a table whose
 * rows subclasses paint. Each text change is stored in the result collector and handed to
 * onTextChanged. Subclasses then supply rows through setItems, either directly or after
 * scheduleReload queues reloadItems. Four navigation keys typed in the field go to the table.
 * Pressing return or double-clicking a row asks isItemAccepted, and the dialog closes when it
 * agrees. Column styles come from one static ColumnDefs shared by all instances.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LicenseListDialog extends OptionPage {

	/**
	 * Static, so every dialog and every LicenseRow reads the same value; it stays null until
	 * setSettings is called.
	 */
	private static ColumnDefs settings;
	public static ColumnDefs getSettings() {
		return settings;
	}

	public static void setSettings(final ColumnDefs settings) {
		LicenseListDialog.settings = settings;
	}

	private final String label;
	private final ResultCollector textStore;

	private TextField searchBox;

	protected ItemTable table;

	protected abstract void paintRow(Object item, int x, int y, int width, int height, int padding, boolean selected, Color foreground, Color background, Event event);

	protected abstract void onDispose();

	protected abstract void onTextChanged(String filter);

	protected abstract void reloadItems();

	protected abstract boolean isItemAccepted(Object item);

	protected LicenseListDialog(@NotNull final String title, final String cancelKey, final String label, final ResultCollector collector, final UiContext ui) {
		super(2164, title, ui);
		this.label = label;
		this.textStore = collector;
		setCancelKey(cancelKey);
	}

	@Override
	protected void createContents(@NotNull final Shell shell) {
		final Composite composite = LayoutUtil.createComposite(shell);

		searchBox = TextField.create(label, composite);
		searchBox.setColumns(20);
		// Restores the last stored filter; the collector's value is cast, so it must hold a String
		// or null.
		searchBox.setText((String) textStore.get());
		if (Platform.selectsAllOnOpen()) {
			searchBox.getWidget().selectAll();
		}
		searchBox.setFocus();

		final TableContainer tc = TableContainer.create(composite);
		// This renderer calls back into paintRow for each row it draws.
		table = new LicenseRowRenderer(this, tc.getComposite(), 524288);
		table.setSingleSelection(true);

		table.setDoubleClickListener((DoubleClickListener) this::activateItem);

		// 1: key down, 31: traverse, 12: dispose
		final Listener listener = e -> {
			if (e.type == 1) {
				handleKey(e);
			} else if (e.type == 31) {
				handleSelection(e);
			} else if (e.type == 12) {
				onDispose();
			}
		};

		// Dispose is watched on the search field, so onDispose runs when the field is disposed.
		searchBox.getControl().addListener(12, listener);
		searchBox.getControl().addListener(1, listener);
		searchBox.getControl().addListener(31, listener);

		// Runs once right after registration so the restored text is applied before the user types
		// anything.
		searchBox.addChangeListener(editor -> onSearchChanged());
		onSearchChanged();

		final SearchLayout searchlayout = LayoutFactory.getInstance().createSearchLayout(composite);

		final FileChooserBinder binder = FileChooserBinder.create(composite);
		// Margin, fill and margin columns; label, field and table stack in the fill column, with
		// margin rows above and below taken from the platform's search layout.
		binder.addMarginColumn(searchlayout.left);
		final int labelWidth = binder.addFillColumn();
		binder.addMarginColumn(searchlayout.right);
		binder.addMarginRow(searchlayout.top);
		binder.add(searchBox.getLabelControl(), binder.fillX(), labelWidth, false, true, false, false);
		binder.nextRow();
		binder.add(searchBox.getFieldControl(), binder.fillX(), labelWidth);
		binder.nextRow();
		binder.add(tc.getControl(), binder.fillXY(), labelWidth);
		binder.addMarginRow(searchlayout.bottom);
	}

	@Override
	protected void dispose() {
		// The table field is only set in createContents, so disposal assumes the contents were
		// created.
		table.reset(0);
		super.dispose();
	}

	protected void handleKey(final Event e) {
		// page up, arrow up, arrow down, page down
		if (e.keyCode == 16777221
				|| e.keyCode == 16777217
				|| e.keyCode == 16777218
				|| e.keyCode == 16777222) {
			// Other keys stay with the text field.
			table.handleKeyEvent(e);
		}
	}

	public void scheduleReload() {
		schedule(new RefreshTableAction(this));
	}

	/**
	 * Clears the list of items.
	 */
	protected void clearList() {
		setItems(Collections.emptyList(), null);
	}

	/**
	 * Sets the items to be displayed in the list.
	 *
	 * @param items        The items.
	 * @param selectedItem The item that should be selected, can be null.
	 */
	protected void setItems(final List items, @Nullable final Object selectedItem) {
		// A call that arrives after the table is disposed has no effect.
		if (table.isDisposed()) {
			return;
		}

		table.setItems(items, false, null);
		// A non-empty list always gets a selection: the given item, or the first one when none is
		// given, e.g. items [a, b] with null selects a; an empty list selects nothing.
		if (items.size() > 0) {
			final Object selectThis;
			if (selectedItem == null) {
				selectThis = items.get(0);
			} else {
				selectThis = selectedItem;
			}
			table.select(true, selectThis);
		}
	}

	protected void onSearchChanged() {
		final String text = searchBox.getText();

		// The text is stored before subclasses see it, so the collector always holds the latest
		// filter.
		textStore.set(text);

		onTextChanged(text);

	}

	private void handleSelection(final Event e) {
		// return key
		if (e.detail == 4) {
			// Traverse events with any other detail are ignored.
			final Object item = table.getSelectedItem();
			if (item != null) {
				activateItem(item);
			}
		}
	}

	private void activateItem(final Object item) {
		// The subclass decides; the dialog closes with result 2 only on acceptance and otherwise
		// stays open.
		if (isItemAccepted(item)) {
			close(2);
		}
	}
}
