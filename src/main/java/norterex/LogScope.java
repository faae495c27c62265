package norterex;

import java.nio.file.Path;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commits view of a main window: the selection of the Log window open on the repository its views show (the commits,
 * with the file selected in the Log's files table); the "Commits" actions of the registry work on it.
 */
public final class LogScope implements ActionScope {
    private static final int LOAD_WAIT_MS = 250;
    private static final int LOAD_ATTEMPTS = 120;

    @NotNull
    private final ActionScope scope;

    public LogScope(@NotNull ActionScope scope) {
        this.scope = scope;
    }

    @Override
    @Nullable
    public ActionContext getContext() {
        final ActionContext context = scope.getContext();
        final Shell shell = context != null && context.getRepoRef() != null ? find(context.getRepoRef().getPath()) : null;
        final LogWindow log = shell != null ? LogWindow.of(shell) : null;
        if (log == null) {
            return null;
        }
        final ActionContext withFile = log.getFileContext();
        return withFile != null ? withFile : log.getContext();
    }

    /** Brings the Log window of the repository to front (an open one, else a new one of the environment's window) and runs {@code then} once its graph has loaded. */
    static void show(@NotNull RepoEnvironment environment, @NotNull Path repository, @NotNull Consumer<LogWindow> then) {
        final Shell found = find(repository);
        final Shell shell = found != null ? found : WindowOpener.open(environment.getUiContext(), Category.log);
        final LogWindow log = LogWindow.of(shell);
        if (log != null) {
            shell.setActive();
            whenLoaded(log, shell, then, LOAD_ATTEMPTS);
        }
    }

    private static void whenLoaded(@NotNull LogWindow log, @NotNull Shell shell, @NotNull Consumer<LogWindow> then, int attempts) {
        if (shell.isDisposed()) {
            return;
        }
        if (log.getContext() == null && attempts > 0) {
            shell.getDisplay().timerExec(LOAD_WAIT_MS, () -> whenLoaded(log, shell, then, attempts - 1));
        }
        else if (log.getContext() != null) {
            then.accept(log);
        }
    }

    /** The shell of the Log window open on the repository, null without one. */
    @Nullable
    private static Shell find(@NotNull Path repository) {
        for (Shell shell : Display.getDefault().getShells()) {
            final LogWindow log = LogWindow.of(shell);
            if (log != null && !shell.isDisposed() && log.getRepository().getPath().equals(repository)) {
                return shell;
            }
        }
        return null;
    }
}
