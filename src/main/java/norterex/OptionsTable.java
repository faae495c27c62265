/*
 * A single-selection SWT table whose rows mirror a list of option objects, in the same order.
 * Values are read and set by matching the table's selection index to a list index. Change handlers
 * are attached as table Selection listeners.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A single-selection table of options; its value is the selected option. */
final class OptionsTable implements CheckingEditor {
	private final Table table;
	/**
	 * Parallel to the table rows: the option at index i is shown in row i. addOption keeps both in
	 * step.
	 */
	private final List<Object> options = new ArrayList<>();

	private OptionsTable(@NotNull Table table) {
		this.table = table;
	}

	@NotNull
	static OptionsTable create(@NotNull String[] columns, @NotNull ColumnGroup group, @NotNull Composite parent) {
		// FULL_SELECTION highlights the whole row; SINGLE allows at most one selected option.
		Table table = new Table(parent, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		for (String title : columns) {
			new TableColumn(table, SWT.LEFT).setText(title);
		}
		return new OptionsTable(table);
	}

	void addOption(@NotNull Object option) {
		options.add(option);
		// Only the first column gets text, from String.valueOf, so a null option shows as "null".
		new TableItem(table, SWT.NONE).setText(String.valueOf(option));
		// All columns are repacked after each add, so widths fit the longest text so far.
		for (TableColumn column : table.getColumns()) {
			column.pack();
		}
	}

	@Nullable
	Object getValue() {
		int index = table.getSelectionIndex();
		// A selection index of -1 (nothing selected) gives null.
		return index < 0 ? null : options.get(index);
	}

	void setValue(@Nullable Object value) {
		// Matching uses equals. A value not in the list, or null unless null was added, clears the
		// selection.
		int index = options.indexOf(value);
		if (index < 0) {
			table.deselectAll();
		} else {
			table.setSelection(index);
		}
	}

	void setListener(@NotNull ChangeHandler handler) {
		addChangeHandler(handler);
	}

	// the table has no mnemonic; nothing to register
	void bind(@NotNull PrefStore prefs) {
	}

	@Override
	@NotNull
	public Control getControl() {
		return table;
	}

	@Override
	public void addChangeHandler(@NotNull ChangeHandler handler) {
		// Fires on user selection. Changes from setValue go through setSelection and deselectAll,
		// which do not send Selection events, so handlers are not told of them.
		table.addListener(SWT.Selection, event -> handler.editorChanged(this));
	}
}
