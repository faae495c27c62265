/*
 * Toggle action tied to one view side. Performing it stores that side in the settings and applies
 * the document, and its checked state is refreshed on each settings change event.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Checkable action that selects the given side in the diff settings.
 */
public class CompactModeAction extends ActionBase {
	private final Document document;
	private final ViewSide side;
	private final DiffSettings model;

	public CompactModeAction(@NotNull Document document, ViewSide side, DiffSettings model) {
		this.document = document;
		this.side = side;
		this.model = model;

		setEnabled(true);
		setToggle(true);

		updateChecked();

		model.getEvents().addListener((ChangeEvent event) ->
				updateChecked());
	}

	@Override
	protected void perform() {
		model.setSide(side);
		document.apply();
	}

	private void updateChecked() {
		// The action is checked exactly when the stored side is this action's side.
		setChecked(side == model.getSide());
	}
}
