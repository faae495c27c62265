/*
 * Builds a label, a combo field and a Browse button in the parent, and converts between the
 * field's text and a Path through its own PathMapper. Without a tree factory, browsing opens a
 * directory dialog. With one, it opens a file dialog whose result is kept only if the tree lists
 * it among its parent's children. Change handlers added here go to the editor, so they hear typed
 * and chosen paths alike.
 */
package norterex;

import java.nio.file.Path;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// a labelled path field with proposed paths in its drop-down and a "Browse..." button; paths are read and shown
// through a PathMapper ("~" for the home directory). With a tree it chooses files the tree accepts, else directories.
public final class PathChooser {

    private final Label label;
    private final ComboEditor editor;
    private final Button browseButton;
    private final String dialogTitle;
    /**
     * Initialized before the constructor body runs, so the tree factory already receives this
     * mapper.
     */
    private final PathMapper pathMapper = TildePathMapper.create();
    @Nullable
    private final PathTree tree;

    private PathChooser(@NotNull String caption, boolean editable, @NotNull String dialogTitle, @Nullable Function<PathMapper, PathTree> treeFactory, @NotNull Composite parent) {
        this.dialogTitle = dialogTitle;
        this.tree = treeFactory != null ? treeFactory.apply(pathMapper) : null;
        // The children are created label, editor, button, which fixes their order in the parent.
        label = new Label(parent, SWT.NONE);
        label.setText(caption);
        editor = new ComboEditor(parent, editable);
        browseButton = new Button(parent, SWT.PUSH);
        browseButton.setText("Browse...");
        // The shell is looked up when the button is pressed.
        browseButton.addListener(SWT.Selection, e -> browse(parent.getShell()));
    }

    // a chooser of files that the tree made by the factory accepts
    @NotNull
    public static PathChooser create(@NotNull String caption, boolean editable, @NotNull String dialogTitle, @Nullable UiContext uiContext, @NotNull Function<PathMapper, PathTree> treeFactory, @NotNull Composite parent) {
        return new PathChooser(caption, editable, dialogTitle, treeFactory, parent);
    }

    // a chooser of directories
    @NotNull
    public static PathChooser create(@NotNull String caption, boolean editable, @NotNull String dialogTitle, @Nullable UiContext uiContext, @NotNull Composite parent) {
        return new PathChooser(caption, editable, dialogTitle, null, parent);
    }

    @NotNull
    public CheckingEditor getEditor() {
        return editor;
    }

    @NotNull
    public Control getInputControl() {
        return editor.getControl();
    }

    @NotNull
    public PathMapper getPathFormatter() {
        return pathMapper;
    }

    public void addListener(@NotNull ChangeHandler listener) {
        editor.addChangeHandler(listener);
    }

    // the path typed or chosen, null when the field is empty or holds no path
    @Nullable
    public Path getPath() {
        String text = editor.getText().trim();
        // Text that is only whitespace counts as empty.
        return text.isEmpty() ? null : pathMapper.resolve(text);
    }

    public void setPath(@Nullable Path path) {
        editor.setText(path != null ? pathMapper.toDisplayString(path) : "");
    }

    private void browse(@NotNull Shell shell) {
        Path current = getPath();
        String chosen;
        if (tree == null) {
            DirectoryDialog dialog = new DirectoryDialog(shell);
            dialog.setText(dialogTitle);
            if (current != null) {
                dialog.setFilterPath(current.toString());
            }
            chosen = dialog.open();
        } else {
            FileDialog dialog = new FileDialog(shell, SWT.OPEN);
            dialog.setText(dialogTitle);
            // The file dialog opens in the folder holding the current file. A path with no parent
            // leaves the dialog's default folder.
            if (current != null && current.getParent() != null) {
                dialog.setFilterPath(current.getParent().toString());
            }
            chosen = dialog.open();
        }
        // Null means the dialog was cancelled, and the field keeps its text.
        if (chosen == null) {
            return;
        }
        Path path = Path.of(chosen);
        // A file the tree does not accept is dropped without a message. So is a file in a folder
        // that can't be read, since getChildren is then empty.
        if (tree != null && path.getParent() != null && !tree.getChildren(path.getParent()).contains(path)) {
            return;
        }
        setPath(path);
    }
}
