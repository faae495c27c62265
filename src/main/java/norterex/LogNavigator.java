package norterex;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Brings the Log window of a repository to front (an open one, else a new one) and selects a commit in it once its graph has loaded. */
public final class LogNavigator {
    private static final int LOAD_WAIT_MS = 250;
    private static final int LOAD_ATTEMPTS = 120;

    @NotNull
    private final RepoEnvironment environment;

    public LogNavigator(@NotNull RepoEnvironment environment) {
        this.environment = environment;
    }

    /** The id of the one commit selected in the context, null without exactly one. */
    @Nullable
    public static String selectedCommit(@Nullable ActionContext context) {
        final Selection item = context != null ? context.getItem(true) : null;
        return item != null && item.getCommitId() != null ? item.getCommitId().getHash() : null;
    }

    /** Shows the Log of the window's repository {@code repository}, in a new window if {@code newWindow}, selecting {@code commit} if not null. */
    public void select(@NotNull RepoKey repository, @Nullable String commit, boolean newWindow) {
        LogWindow log = newWindow ? null : findLog(repository);
        final Shell shell;
        if (log == null) {
            shell = WindowOpener.open(environment.getUiContext(), Category.log);
            log = LogWindow.of(shell);
        }
        else {
            shell = findShell(log);
        }
        if (log == null || shell == null) {
            return;
        }
        shell.setActive();
        if (commit != null) {
            selectWhenLoaded(log, shell, commit, LOAD_ATTEMPTS);
        }
    }

    private static void selectWhenLoaded(@NotNull LogWindow log, @NotNull Shell shell, @NotNull String commit, int attempts) {
        if (shell.isDisposed()) {
            return;
        }
        if (log.getContext() == null && attempts > 0) {
            shell.getDisplay().timerExec(LOAD_WAIT_MS, () -> selectWhenLoaded(log, shell, commit, attempts - 1));
        }
        else if (!log.selectCommit(commit)) {
            shell.getDisplay().beep();
        }
    }

    @Nullable
    private static LogWindow findLog(@NotNull RepoKey repository) {
        for (Shell shell : Display.getDefault().getShells()) {
            final LogWindow log = LogWindow.of(shell);
            final ActionContext context = log != null ? log.getContext() : null;
            if (context != null && repository.equals(context.getRepoRef())) {
                return log;
            }
        }
        return null;
    }

    @Nullable
    private static Shell findShell(@NotNull LogWindow log) {
        for (Shell shell : Display.getDefault().getShells()) {
            if (LogWindow.of(shell) == log) {
                return shell;
            }
        }
        return null;
    }
}
