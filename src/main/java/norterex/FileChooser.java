/*
 * Builds a labelled path field: a Label, a ComboEditor and a "Browse..." push button, created side
 * by side in the caller's composite. getPath turns the editor's text into a Path on demand, and
 * validate, rememberPath and browse all build on it. rememberPath stores paths in a static map
 * keyed by the settings key, so any chooser built later with the same key offers them in its
 * drop-down. browse seeds a FileDialog from the current path or the start folder and writes the
 * choice back through setPath. setValidator has to come before validate for a ValidationGroup to
 * be told the result.
 */
package norterex;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// a labelled path field with earlier paths in its drop-down and a "Browse..." button opening the file dialog
public final class FileChooser {

    // the remembered paths by the key of the chooser's settings
    private static final Map<String, List<String>> HISTORY = new HashMap<>();

    private final Label label;
    private final ComboEditor editor;
    private final Button browseButton;
    private final LabelBuilder settings;
    /**
     * Used by browse only when the field holds no path; a typed path's parent folder takes
     * precedence.
     */
    @Nullable
    private final Path startFolder;
    /**
     * Stays null until setValidator is called; until then validate only colours the field.
     */
    @Nullable
    private ValidationGroup validator;

    /**
     * The label, editor and button are created in that order as children of parent;
     * FileChooserBinder.bind lays out the parent's children in the order getChildren reports them.
     */
    private FileChooser(@NotNull String labelText, @NotNull LabelBuilder settings, @Nullable Path startFolder, @NotNull Composite parent) {
        this.settings = settings;
        this.startFolder = startFolder;
        label = new Label(parent, SWT.NONE);
        label.setText(labelText);
        editor = new ComboEditor(parent);
        LocalizedString key = settings.getKey();
        // With no settings key there is nothing to look up, and the drop-down starts empty.
        List<String> history = key != null ? HISTORY.get(key.getKey()) : null;
        if (history != null) {
            editor.setHistory(history, "");
        }
        browseButton = new Button(parent, SWT.PUSH);
        browseButton.setText("Browse...");
        // The shell is taken from the parent when the button is clicked, so the dialog opens over
        // the window the chooser sits in.
        browseButton.addListener(SWT.Selection, e -> browse(parent.getShell()));
    }

    @NotNull
    public static FileChooser create(@NotNull String label, @NotNull LabelBuilder settings, @Nullable UiContext context, @NotNull Composite parent) {
        return new FileChooser(label, settings, null, parent);
    }

    @NotNull
    public static FileChooser create(@NotNull String label, @NotNull LabelBuilder settings, @Nullable Shell shell, @NotNull Composite parent) {
        return new FileChooser(label, settings, null, parent);
    }

    @NotNull
    public static FileChooser create(@NotNull ExecutableLocations locations, @NotNull LabelBuilder settings, @Nullable UiContext context, @NotNull Composite parent) {
        // The label text and the folder the dialog first opens in both come from the locations
        // object.
        return new FileChooser(locations.getLabel(), settings, locations.getStartFolder(), parent);
    }

    @NotNull
    public CheckingEditor getEditor() {
        return editor;
    }

    @NotNull
    public Button getBrowseButton() {
        return browseButton;
    }

    // the composite holding the chooser's controls
    @NotNull
    public Control getPanel() {
        // This is the composite passed to the constructor, the same one that holds the editor and
        // the button.
        return label.getParent();
    }

    @NotNull
    public PathFormatter getPathFormatter() {
        return PathFormatter.DEFAULT;
    }

    // the path typed or chosen; null when the field is empty or holds no valid path
    @Nullable
    public Path getPath() {
        // Surrounding blanks are dropped, so a field of only spaces counts as empty.
        String text = editor.getText().trim();
        if (text.isEmpty()) {
            return null;
        }
        // Only the leading "~" is replaced by user.home, e.g. "~/bin/git" becomes the home folder
        // followed by "/bin/git"; "~x" becomes the home folder followed by "x".
        if (text.startsWith("~")) {
            text = System.getProperty("user.home") + text.substring(1);
        }
        try {
            // Text the file system rejects yields null, so validate marks the field and
            // rememberPath skips it.
            return Paths.get(text);
        } catch (InvalidPathException e) {
            return null;
        }
    }

    public void setPath(@Nullable Path path) {
        editor.setText(path != null ? PathFormatter.format(path) : "");
    }

    // keeps the current path for the drop-down of choosers with the same settings key
    public void rememberPath() {
        Path path = getPath();
        LocalizedString key = settings.getKey();
        if (path == null || key == null) {
            return;
        }
        // Each key gets one list, shared by all choosers with that key; removing the text first
        // and inserting it at the front keeps the newest path first with no duplicates, e.g. [a,
        // b] remembering b gives [b, a].
        List<String> history = HISTORY.computeIfAbsent(key.getKey(), k -> new ArrayList<>());
        String text = PathFormatter.format(path);
        history.remove(text);
        history.add(0, text);
        editor.setHistory(history, text);
    }

    // marks the field when it holds no valid path
    public boolean validate() {
        boolean valid = getPath() != null;
        // A null background restores the platform default once the path is valid again.
        editor.getControl().setBackground(valid ? null : editor.getControl().getDisplay().getSystemColor(SWT.COLOR_YELLOW));
        if (validator != null) {
            validator.setValid(valid);
        }
        return valid;
    }

    // the dialog's buttons that need a valid path; each edit has the dialog check its input again
    public void setValidator(@NotNull ValidationGroup validator) {
        this.validator = validator;
        // The validator is registered as the Modify listener, so every edit of the field reaches
        // it.
        editor.getControl().addListener(SWT.Modify, validator);
    }

    // the browse button takes part in the mnemonics of the window
    public void attach(@NotNull PrefStore store) {
        store.add(browseButton);
    }

    public void applyTo(@NotNull PrefStore store) {
        attach(store);
    }

    public void setEnabled(boolean enabled) {
        label.setEnabled(enabled);
        editor.getControl().setEnabled(enabled);
        browseButton.setEnabled(enabled);
    }

    public void setVisible(boolean visible) {
        label.setVisible(visible);
        editor.getControl().setVisible(visible);
        browseButton.setVisible(visible);
    }

    /**
     * The three controls are disposed one by one, while the parent composite stays alive.
     */
    public void dispose() {
        label.dispose();
        editor.getControl().dispose();
        browseButton.dispose();
    }

    private void browse(@NotNull Shell shell) {
        // Title and filters are set only when the settings supply them; filter names and patterns
        // are parallel arrays, matched by index i.
        FileDialog dialog = new FileDialog(shell, SWT.OPEN);
        if (settings.getTitle() != null) {
            dialog.setText(settings.getTitle());
        }
        FileFilter[] filters = settings.getFilters();
        if (filters.length > 0) {
            String[] names = new String[filters.length];
            String[] patterns = new String[filters.length];
            for (int i = 0; i < filters.length; i++) {
                names[i] = filters[i].getDescription();
                patterns[i] = filters[i].getPattern();
            }
            dialog.setFilterNames(names);
            dialog.setFilterExtensions(patterns);
        }
        Path current = getPath();
        // For "/opt/tools/git" the dialog opens in "/opt/tools" with "git" preselected; a bare
        // "git" has no parent, so no folder is set and startFolder is not used either.
        Path folder = current != null ? current.getParent() : startFolder;
        if (folder != null) {
            dialog.setFilterPath(folder.toString());
        }
        if (current != null && current.getFileName() != null) {
            dialog.setFileName(current.getFileName().toString());
        }
        // open returns null on cancel, which leaves the field unchanged.
        String chosen = dialog.open();
        if (chosen != null) {
            setPath(Paths.get(chosen));
        }
    }
}
