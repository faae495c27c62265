/*
 * A preferences page that edits the external tool lines in a LineListEditor. load copies the model
 * section's lines into the editor, and store writes the editor's lines back.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

// the Tools page of the preferences: the external tools, "name = command line" one a line
public final class ExternalToolsPage implements PreferencesPage {

    private final int width;
    private LineListEditor editor;

    public ExternalToolsPage(@NotNull ToolRegistry toolRegistry, int width, @NotNull UiContext uiContext) {
        this.width = width;
    }

    @Override
    public String getTitle() {
        return "Tools";
    }

    @Override
    @NotNull
    public Control createPanel(@NotNull Composite parent) {
        // The placeholder names are only part of the label text; nothing here replaces them.
        editor = new LineListEditor("External tools, one a line as 'name = command line' (${repositoryRootPath} and ${repositoryName} stand for the selected repository):", width, parent);
        return editor.getPanel();
    }

    @Override
    public void applyTheme(@NotNull PrefStore prefs) {
    }

    /**
     * createPanel must run first, because the editor only exists after it; before that, editor is
     * null.
     */
    public void load(@NotNull TreeModel model) {
        editor.setLines(model.getSection().getLines());
    }

    public void store(@NotNull TreeModel model) {
        model.getSection().setLines(editor.getLines());
    }
}
