package norterex;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/** Shows a commit of the window's repository in its Log window (opened if none is open); the default is the HEAD commit. */
final class RevisionHandler {
    private final RepoEnvironment environment;

    RevisionHandler(@NotNull RepoEnvironment environment) {
        this.environment = environment;
    }

    boolean isAvailable(@NotNull SelectionModel model) {
        return model.isValid(false) && model.getContext(false) != null;
    }

    boolean canApplyDefault(@NotNull SelectionModel model) {
        final GitFlowContext repo = model.getContext(false);
        return repo != null && repo.getHeadCommit() != null;
    }

    void applyTo(@NotNull CommitId commit, @NotNull SelectionModel model) {
        LogWindow log = null;
        for (Shell shell : Display.getDefault().getShells()) {
            if (log == null && LogWindow.of(shell) != null && model.getContext(false) != null
                && LogWindow.of(shell).getRepository().getPath().equals(model.getContext(false).getPath())) { // the Log of this repository
                log = LogWindow.of(shell);
                shell.setActive();
            }
        }
        if (log == null) {
            log = LogWindow.of(WindowOpener.open(environment.getUiContext(), Category.log));
        }
        if (log != null) {
            select(log, commit.getHash(), 100);
        }
    }

    void applyDefault(@NotNull SelectionModel model) {
        final GitFlowContext repo = model.getContext(false);
        if (repo != null && repo.getHeadCommit() != null) {
            applyTo(repo.getHeadCommit(), model);
        }
    }

    /** Selects the commit once the Log has loaded it (tries for up to {@code tries} tenths of a second). */
    static void select(@NotNull LogWindow log, @NotNull String hash, int tries) {
        if (!log.selectCommit(hash) && tries > 0) {
            ImageLoader.timerExec(100, () -> select(log, hash, tries - 1));
        }
    }
}
