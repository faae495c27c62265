/*
 * Adapts JGit's ProgressMonitor so long JGit work can be cancelled. Progress callbacks are
 * ignored; only the cancellation check is forwarded.
 */
package norterex;

import org.eclipse.jgit.lib.ProgressMonitor;

class CancellationMonitor implements ProgressMonitor {
    private final ProgressMonitor2 checker;

    public CancellationMonitor(final ProgressMonitor2 checker) {
        this.checker = checker;
    }

    @Override
    public void start(final int totalTasks) {
    }

    @Override
    public void beginTask(final String title, final int totalWork) {
    }

    @Override
    public void update(final int completed) {
    }

    @Override
    public void endTask() {
    }

    @Override
    public void showDuration(final boolean enabled) {
    }

    /**
     * JGit polls this; an AuthException from the check means "cancel", and any other outcome means
     * "keep going".
     */
    @Override
    public boolean isCancelled() {
        try {
            checker.checkCancelled();
            return false;
        } catch (final AuthException exception) {
            return true;
        }
    }
}
