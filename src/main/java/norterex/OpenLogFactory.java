package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Show Log (OPEN_LOG) on the Files view: the Log window with only the commits that changed the selected file or folder. */
public final class OpenLogFactory implements ActionFactory {
    @NotNull
    private final RepoEnvironment environment;

    public OpenLogFactory(@NotNull RepoEnvironment environment) {
        this.environment = environment;
    }

    @NotNull
    @Override
    public String getText() {
        return "Show Log";
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        // Only a repository-wide or single-file selection yields an action. A file git does not
        // track has no history, so null hides the action for it.
        if (!(context instanceof SelectionModel selection) || selection.getSelectedFiles().size() > 1
            || selection.getSelectedFiles().size() == 1 && selection.getSelectedFiles().get(0) instanceof GitFileChange file && !FileJobFactory.isTracked(file)) {
            return null;
        }
        // no file selected: the repository's Log
        final Range path = selection.getSelectedFiles().isEmpty() ? null : ((FileChange) selection.getSelectedFiles().get(0)).getPath();
        // The path is fixed when the action is created, so a later change of selection does not
        // change what the Log shows.
        return () -> {
            final LogWindow log = LogWindow.of(WindowOpener.open(environment.getUiContext(), Category.log));
            // Without a path the Log stays at the whole repository.
            if (log != null && path != null) {
                log.showPath(path);
            }
        };
    }
}
