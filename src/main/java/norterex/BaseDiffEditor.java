/*
 * Builds two checkboxes for showing the old and new text, sets them from the model's side, binds
 * them to the preference store and lays them out in a one-column, two-row grid. The editor listens
 * to both boxes and writes the resulting side back to the model. createSection must run before
 * editorChanged can act, since the toggles are only assigned there.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/** The options of a diff view that all its modes share: which sides it shows. */
abstract class BaseDiffEditor implements ChangeHandler {
	protected final DiffSettings model;
	protected final DiffSource source;

	private OptionCheckBox leftToggle;
	private OptionCheckBox rightToggle;

	protected BaseDiffEditor(@NotNull DiffSettings model, @NotNull DiffSource source) {
		this.model = model;
		this.source = source;
	}

	public void createSection(@NotNull PrefStore prefs, @NotNull Composite composite) {
		Composite panel = LayoutUtil.createPanel(composite);
		ViewSide side = model.getSide();
		leftToggle = new OptionCheckBox("Show the old text", panel);
		// The left box is checked unless the model shows only the right side, so BOTH checks both
		// boxes.
		leftToggle.setValue(side != ViewSide.RIGHT);
		leftToggle.setListener(this);
		rightToggle = new OptionCheckBox("Show the new text", panel);
		rightToggle.setValue(side != ViewSide.LEFT);
		rightToggle.setListener(this);
		leftToggle.bind(prefs);
		rightToggle.bind(prefs);

		FileChooserBinder grid = FileChooserBinder.create(panel);
		grid.setMargins();
		grid.addColumn();
		grid.addRow();
		grid.addRow();
		grid.add(leftToggle.getControl(), 0, 0);
		grid.add(rightToggle.getControl(), 1, 0);
	}

	@Override
	public void editorChanged(@NotNull CheckingEditor editor) {
		// Changes from any editor other than the two toggles are ignored.
		if (editor != leftToggle && editor != rightToggle) {
			return;
		}
		// at least one side stays shown
		if (!leftToggle.getValue() && !rightToggle.getValue()) {
			(editor == leftToggle ? rightToggle : leftToggle).setValue(true);
		}
		// Example: left off and right on gives RIGHT, left on and right off gives LEFT, and both
		// on gives BOTH. Both off cannot reach this line because the step above turns the other
		// box back on.
		model.setSide(!leftToggle.getValue() ? ViewSide.RIGHT : !rightToggle.getValue() ? ViewSide.LEFT : ViewSide.BOTH);
	}
}
