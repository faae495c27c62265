/*
 * Builds inline help views and makes each known inline help section visible again.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public class InlineHelp {

	@NotNull
	public static HelpView createView (@NotNull Composite parent, @NotNull String settingsKey, String titleKey,
			@NotNull ViewSettings settings, @NotNull ChangeListeners changeListeners) {
		HelpView view = HelpView.create(parent, settingsKey, titleKey, settings, changeListeners);
		return view;
	}

	/**
	 * Writes every visibility flag first and fires the change listeners only once afterwards, with
	 * a null argument, so listeners see all flags already set.
	 */
	public static void enableInlineHelp (@NotNull ViewSettings settings, @NotNull ChangeListeners changeListeners) {
		settings.setBoolean("q.inlinehelp.blameView.visible", true);
		settings.setBoolean("q.inlinehelp.commitFilesView.visible", true);
		settings.setBoolean("q.inlinehelp.compareView.visible", true);
		settings.setBoolean("q.inlinehelp.lineHistoryView.visible", true);
		settings.setBoolean("q.inlinehelp.originCandidatesView.visible", true);
		settings.setBoolean("q.inlinehelp.originFilessView.visible", true);
		settings.setBoolean("q.inlinehelp.originView.visible", true);
		settings.setBoolean("q.inlinehelp.navigationTab.visible", true);
		changeListeners.fire(null);
	}
}
