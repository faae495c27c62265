/*
 * Factory that creates one compact editor when it is constructed. Each createControl call builds a
 * two-panel control: the editor's section goes in the left-titled panel and its options in the
 * right-titled one.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Creates the compact diff options UI.
 */
class CompactEditorFactory implements EditorControlFactory {
	final DiffSettings model;
	final DiffSource options;

	private final CompactDiffEditor editor;

	CompactEditorFactory(DiffSettings settings, DiffSource source) {
		this.model = settings;
		this.options = source;

		// The same editor instance is reused for every control built here.
		editor = new CompactDiffEditor(model, options);
	}

	@Override
	@NotNull
	public Control createControl(PrefStore prefs, @NotNull Composite composite) {
		ControlBuilder builder = ControlBuilder.of(composite);
		editor.createSection(prefs.getPrefs(), builder.addPanel(CompactResources.getLeftTitle()));
		editor.createControls(prefs.getPrefs(), builder.addPanel(CompactResources.getRightTitle()));

		Control control = builder.build();

		return control;
	}
}
