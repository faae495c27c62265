/*
 * create resolves the one selected working-tree file through getSelectedFile and returns a
 * runnable that opens it with show, or no runnable when nothing qualifies; OpenExternalAction uses
 * the same lookup. show reads the whole file as text, then builds an SWT shell holding one
 * StyledText with the monospace font and the configured tab size. Only an editable window gets the
 * two listeners: one marks the title with "*" on any change, the other writes the text back to the
 * file on Ctrl+S.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Open: the selected file of the working tree in the built-in text editor, a window of its own (Ctrl+S saves the file)
public final class OpenFileAction extends ScopedAction {
    @NotNull
    private final RepoEnvironment environment;

    public OpenFileAction(@NotNull ActionScope scope, @NotNull RepoEnvironment environment) {
        super("Open", scope);
        this.environment = environment;
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        final Path file = getSelectedFile(context);
        return file != null ? () -> show(file, file.getFileName().toString(), true, environment) : null;
    }

    // the one selected file of the context as it lies in the working tree; null unless it is a file there
    @Nullable
    static Path getSelectedFile(@NotNull ActionContext context) {
        final RepoRef repo = context.getRepoRef();
        final List<FileChange> files = CopyPathFactory.getSelectedFiles(context);
        // No repository, no selected file or several selected files all give null.
        if (repo == null || files.size() != 1) {
            return null;
        }
        final Path file = repo.resolvePath(files.get(0).getPath());
        // Files.isRegularFile is false for a directory or a path that no longer exists, so a
        // deleted file in the selection gives null.
        return Files.isRegularFile(file) ? file : null;
    }

    // the editor window; read-only for a snapshot (the file of a commit). Its tab size is the Text Editors preference.
    static void show(@NotNull Path file, @NotNull String title, boolean editable, @NotNull RepoEnvironment environment) {
        final UiContext ui = environment.getUiContext();
        final String content;
        try {
            // Files.readString decodes UTF-8 and throws an IOException on bytes that are not valid
            // UTF-8, so for example a binary file ends in the error box and no window opens.
            content = Files.readString(file);
        }
        catch (IOException e) {
            MessageBox.showError("dgOpenFailed", "Open", "Could not open '" + file + "' as text: " + e, null, false, ui);
            return;
        }
        // The window is a child of the main shell only while that shell is alive; otherwise it
        // becomes a top-level shell on the environment's display.
        final Shell shell = ui.getShell() != null && !ui.getShell().isDisposed() ? new Shell(ui.getShell(), SWT.SHELL_TRIM)
                : new Shell(CopyPathFactory.getDisplay(environment), SWT.SHELL_TRIM);
        shell.setText(title + " - NorteRex");
        shell.setLayout(new FillLayout());
        // READ_ONLY is added only for a non-editable window; SWT.NONE adds no style bit.
        final StyledText text = new StyledText(shell, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | (editable ? SWT.NONE : SWT.READ_ONLY));
        text.setFont(AppServices.getFonts().getMonospaceFont());
        text.setTabs(new SettingsStore(environment.getStore()).getInt("textEditor.tabSize", 4));
        text.setText(content);
        if (editable) {
            text.addListener(SWT.Modify, e -> shell.setText("*" + title + " - NorteRex"));
            text.addListener(SWT.KeyDown, e -> {
                // MOD1 is Ctrl on Windows and Linux and Command on macOS; both letter cases are
                // accepted.
                if ((e.stateMask & SWT.MOD1) != 0 && (e.keyCode == 's' || e.keyCode == 'S')) {
                    try {
                        // The whole text is written back, and the "*" is taken off the title only
                        // when the write succeeded; a failure keeps it and shows an error parented
                        // to this editor window.
                        Files.writeString(file, text.getText());
                        shell.setText(title + " - NorteRex");
                    }
                    catch (IOException ex) {
                        MessageBox.showError("dgSaveFailed", "Save", "Could not save '" + file + "': " + ex, null, false, new UiContext(shell));
                    }
                }
            });
        }
        shell.setSize(800, 600);
        shell.open();
    }
}
