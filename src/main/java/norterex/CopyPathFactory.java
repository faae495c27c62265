package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Copy Path: puts the full paths of the selected files (one a line) on the clipboard; without a file selection, the repository's path
public final class CopyPathFactory implements ActionFactory {
    @NotNull
    private final ActionEnvironment environment;

    public CopyPathFactory(@NotNull ActionEnvironment environment) {
        this.environment = environment;
    }

    @NotNull
    @Override
    public String getText() {
        return "Copy Path";
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        final RepoRef repo = context.getRepoRef();
        if (repo == null) {
            return null;
        }
        final List<FileChange> files = getSelectedFiles(context);
        if (!files.isEmpty()) { // the selected files' paths (DisplayActionFactory)
            return DisplayActionFactory.forBranch((SelectionModel) context, getDisplay(environment))::start;
        }
        return () -> ScaleUtil.copyToClipboard(repo.getPath().toString(), getDisplay(environment));
    }

    // the files selected in the context's view (the Files view, the Log's files), empty without such a view
    @NotNull
    static List<FileChange> getSelectedFiles(@NotNull ActionContext context) {
        final List<FileChange> files = new ArrayList<>();
        if (context instanceof SelectionModel selection) {
            for (Object file : selection.getSelectedFiles()) {
                if (file instanceof FileChange change) {
                    files.add(change);
                }
            }
        }
        return files;
    }

    @NotNull
    static Display getDisplay(@NotNull RepoEnvironment environment) {
        final Shell shell = environment.getUiContext().getShell();
        return shell != null && !shell.isDisposed() ? shell.getDisplay() : Display.getDefault();
    }
}
