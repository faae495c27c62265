/*
 * Opens a Log window through WindowOpener and, when exactly one file is selected, narrows the log
 * to that file's path. The action is enabled whenever the context has a repository.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Show Log: opens a Log window of the repository, showing only the commits of the selected file or folder when one is selected. */
public final class ShowLogAction extends ActionBase {
    @NotNull
    private final ActionScope scope;
    @NotNull
    private final RepoEnvironment environment;

    public ShowLogAction(@NotNull ActionScope scope, @NotNull RepoEnvironment environment) {
        super("Show Log");
        this.scope = scope;
        this.environment = environment;
    }

    @Override
    protected boolean isEnabledNow() {
        final ActionContext context = scope.getContext();
        return context != null && context.getRepoRef() != null;
    }

    @Override
    protected void perform() {
        final ActionContext context = scope.getContext();
        if (context == null || context.getRepoRef() == null) {
            return;
        }
        // A context that is not a SelectionModel counts as having no selected files.
        final List<?> files = context instanceof SelectionModel selection ? selection.getSelectedFiles() : List.of();
        final LogWindow log = LogWindow.of(WindowOpener.open(environment.getUiContext(), Category.log));
        // No selection or several files leave the log unfiltered, and a null LogWindow skips the
        // filter.
        if (log != null && files.size() == 1) {
            log.showPath(((FileChange) files.get(0)).getPath());
        }
    }
}
