package norterex;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

import com.miratra.norterex.AppContext;

/** Opens the Log of a repository that LogTask2 found, in the window the task is for (the monitor's), with the repository's main window as its environment. */
public final class PathLogRunner implements AppContext.RepoRunner {

    @Override
    public void run(@NotNull RefKeyPath repo, @NotNull LogFilter filter, @NotNull LogLoadMonitor monitor, @NotNull DiffOptions options) {
        monitor.loaded(ui -> {
            for (Shell shell : Display.getDefault().getShells()) {
                final MainWindow main = MainWindow.of(shell);
                if (main != null && repo.getRepo().equals(main.getRepoKey()) && ui.getShell() != null) {
                    new LogWindow(ui.getShell(), repo.getRepo(), main);
                    return;
                }
            }
        });
    }
}
