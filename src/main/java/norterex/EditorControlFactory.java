package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/** Creates the controls of an options panel; the check boxes take part in the window's mnemonics. */
interface EditorControlFactory {
	@NotNull
	Control createControl(PrefStore prefs, @NotNull Composite composite);
}
