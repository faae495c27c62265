/*
 * Settings page that builds an options table and three check boxes from the current diff settings
 * and passes each edit back to those settings along with the diff source. create wraps a factory
 * in a panel. createControls must run before editorChanged can match any control. The controls are
 * bound to the preference store and then placed in a grid.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Settings page for the compact diff options.
 */
public class CompactDiffEditor extends BaseDiffEditor {
	private final DiffSettings host;

	private OptionCheckBox optionToggle;
	private OptionCheckBox splitToggle;
	private OptionCheckBox coalesceToggle;
	private OptionsTable optionsTable;

	/**
	 * The returned panel gets the factory, and the factory's constructor builds the editor.
	 */
	@NotNull
	public static ActionBase create(@NotNull DiffSource source, @NotNull DiffSettings settings,
			@NotNull UiContext context) {
		return new DiffEditorPanel(new CompactEditorFactory(settings, source), context);
	}

	@NotNull
	public static ActionBase createAction(ViewAction view) {
		return new ViewActionWrapper(view);
	}

	protected CompactDiffEditor(DiffSettings host, DiffSource source) {
		super(host.getModel(), source);
		this.host = host;
	}

	@Override
	public void editorChanged(@NotNull CheckingEditor editor) {
		// Edits are routed by comparing editor identity; any editor not built here goes to the
		// base class.
		if (editor == optionsTable) {
			host.applyOption((CompactOption) optionsTable.getValue(), source);
		} else if (editor == optionToggle) {
			host.applyOptionToggle(optionToggle.getValue(), source);
		} else if (editor == splitToggle) {
			host.applySplit(splitToggle.getValue(), source);
		} else if (editor == coalesceToggle) {
			host.applyCoalesce(coalesceToggle.getValue(), source);
		} else {
			super.editorChanged(editor);
		}
	}

	public void createControls(PrefStore prefs, Composite composite) {
		Composite panel = LayoutUtil.createPanel(composite);

		ColumnGroup group = new ColumnGroup();
		optionsTable = OptionsTable.create(CompactResources.getColumns(), group, panel);
		// Options are added in this fixed order, with FOURTH placed before THIRD.
		optionsTable.addOption(CompactOption.FIRST);
		optionsTable.addOption(CompactOption.SECOND);
		optionsTable.addOption(CompactOption.FOURTH);
		optionsTable.addOption(CompactOption.THIRD);
		optionsTable.addOption(CompactOption.FIFTH);
		// Each control gets its initial value from the settings before its listener is attached.
		optionsTable.setValue((Object) host.getCurrentOption());
		optionsTable.setListener(this);

		splitToggle = new OptionCheckBox(
				"Split leading/trailing added or removed lines into separate blocks",
				panel);
		splitToggle.setValue(host.isSplit());
		splitToggle.setListener(this);

		coalesceToggle = new OptionCheckBox("Coalesce nearby change blocks", panel);
		coalesceToggle.setValue(host.isCoalesce());
		coalesceToggle.setListener(this);

		optionToggle = new OptionCheckBox(CompactResources.getToggleLabel(), panel);
		optionToggle.setValue(host.isCompactLines());
		optionToggle.setListener(this);

		// Binding to the preference store happens only after every control exists and has its
		// initial value.
		optionsTable.bind(prefs);
		optionToggle.bind(prefs);
		splitToggle.bind(prefs);
		coalesceToggle.bind(prefs);

		FileChooserBinder grid = FileChooserBinder.create(panel);
		grid.setMargins();
		grid.setSpacing();
		grid.setAlignment();
		grid.setColumnGroup(0, group);

		grid.newRow();
		grid.endRow();
		grid.skipCell();
		grid.endRow();
		grid.skipCell();
		grid.endRow();
		grid.skipCell();
		grid.add(optionsTable, 0, 0, 2, 1);
		grid.add(optionToggle.getControl(), 3, 0, 1, 3);
		grid.add(splitToggle.getControl(), 5, 0, 1, 3);
		grid.add(coalesceToggle.getControl(), 7, 0, 1, 3);
	}
}
