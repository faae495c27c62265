package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The program's main windows ({@link MainWindow}, opened by {@link WindowOpener}). Opening a repository in one also offers
 * to make the git executable chosen in the preferences executable and to delete the index lock a crashed git left behind.
 */
public final class AppWindows {

    static final Logger LOG = LoggerFactory.getLogger("norterex.AppWindows");

    final FileServices fileServices;
    private final UiContext windowContext;

    public AppWindows(@NotNull AppContext app, @NotNull UiContext windowContext) {
        fileServices = new FileServices(app.getViewSettings());
        this.windowContext = windowContext;
    }

    /** The callback for the master-password prompt: start-up goes on with next whether the password was entered or not. */
    @NotNull
    PasswordCallbackBase afterMasterPassword(@NotNull Runnable next) {
        return new MasterPasswordCallback(this, next);
    }

    /** Before the windows open: the master password of the stored credentials (the hosting accounts' tokens), if there are any; then next. */
    public void askMasterPassword(@NotNull ViewSettings settings, @NotNull Runnable next) {
        final PasswordCallbackBase callback = afterMasterPassword(next);
        if (new ProviderState(settings).getItems().isEmpty()) {
            next.run();
        } else if (new JobDialog("dgMasterPassword", "Master Password", "Enter the master password of the stored credentials.", "OK", windowContext)
                .text("Master password:", "", List.of()).ask() != null) {
            callback.onMasterPasswordEntered();
        } else {
            callback.onMasterPasswordCancelled();
        }
    }

    /** Hears of repositories a window opens and opens them through the context's repository opener. */
    @NotNull
    public OpenListener openThrough(@NotNull com.miratra.norterex.AppContext context) {
        return new RepositoryOpenListener(this, context);
    }

    /** The active main window, else the first one open, else a new one; null when no main window can be made. */
    @Nullable
    Shell getMainShell() {
        final Display display = Display.getDefault();
        final Shell active = display.getActiveShell();
        if (active != null && MainWindow.of(active) != null) {
            return active;
        }
        for (Shell shell : display.getShells()) {
            if (MainWindow.of(shell) != null) {
                return shell;
            }
        }
        final Shell opened = WindowOpener.open(windowContext, Category.main);
        return MainWindow.of(opened) != null ? opened : null;
    }

    /** Opens the repository of the working tree in a main window; false if there is none or it refused the folder. */
    public boolean open(@NotNull Path workTree) {
        final Shell shell = getMainShell();
        if (shell == null || !MainWindow.of(shell).openRepository(workTree)) {
            LOG.warn("Repository " + workTree + " not opened");
            return false;
        }
        final UiContext ui = new UiContext(shell);
        checkExecutable(ui);
        checkLockFile(workTree);
        return true;
    }

    /** The git executable chosen in the preferences but not executable: offers to make it executable. */
    void checkExecutable(@NotNull UiContext ui) {
        final Path git = fileServices.getFile(FileType.EXECUTABLE);
        if (git != null && Files.isRegularFile(git) && !Files.isExecutable(git)) {
            new ConfirmDialog("dgGitNotExecutable", "Git Executable", "The Git executable " + git + " is not executable.",
                              "Git commands fail until it is.", "Make Executable", false, ui).show(new ExecutablePermissionTask(this, ui));
        }
    }

    /** The index lock of a git that crashed: offers to delete it; the dialog closes once the lock is gone. */
    void checkLockFile(@NotNull Path workTree) {
        final Path gitDir = RepoConfig.findGitDir(workTree);
        final Path lock = gitDir != null ? gitDir.resolve("index.lock") : null;
        if (lock != null && Files.exists(lock)) {
            LOG.info("Lock file " + lock + " found");
            new CrashedGitDialog(this, "Git Crashed", "Git left the lock file " + lock + " behind.", "dgGitCrashed",
                                 null, DialogImage.WARNING, true, null, lock).open();
        }
    }
}
