package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

// the Executables page of the preferences: which git runs the commands
public final class ExecutablesPage implements PreferencesPage {

    // where git is usually installed
    private static final String[] COMMON_LOCATIONS = {
        "/usr/bin/git", "/usr/local/bin/git", "/opt/homebrew/bin/git", "/opt/local/bin/git",
        "C:\\Program Files\\Git\\cmd\\git.exe", "C:\\Program Files (x86)\\Git\\cmd\\git.exe"
    };

    private final TaskRunner taskRunner;
    private final UiContext uiContext;
    private final VcsExecutablesOptions options = new VcsExecutablesOptions(false);
    private GitExecutableSettings settings;
    private Path previous;

    public ExecutablesPage(@NotNull TaskRunner taskRunner, int width, @NotNull UiContext uiContext) {
        this.taskRunner = taskRunner;
        this.uiContext = uiContext;
    }

    @Override
    public String getTitle() {
        return "Executables";
    }

    @Override
    @NotNull
    public Control createPanel(@NotNull Composite parent) {
        Composite panel = LayoutUtil.createComposite(parent);
        FileChooserBinder layout = FileChooserBinder.create(panel);
        layout.addFillColumn();
        layout.add(options.createControls("executables.git", uiContext, event -> {
            List<String> found = findCommonLocations();
            options.applyGitPaths(found.isEmpty() ? null : Paths.get(found.get(0)), found);
        }, panel), layout.addRow(), 0);
        return panel;
    }

    @Override
    public void applyTheme(@NotNull PrefStore prefs) {
        options.applyTo(prefs);
    }

    // the configured git, offered along with the given other paths
    public void load(@NotNull GitExecutableSettings settings, @NotNull List<String> knownPaths) {
        this.settings = settings;
        options.applyGitPaths(settings.getGitExecutable(), knownPaths);
    }

    // stores the chosen git; whether it changed
    public boolean store() throws MissingFileException {
        Path git = options.getGitExecutable();
        previous = settings.getGitExecutable();
        boolean changed = !Objects.equals(git, previous);
        settings.setGitExecutable(git);
        return changed;
    }

    // checks in the background that the stored git runs and is recent enough, then runs the task on the UI thread;
    // else puts the earlier git back, tells why and leaves the dialog open
    public void runAfterStore(@NotNull Runnable task, @NotNull DialogContext context) {
        Path git = settings.getGitExecutable();
        taskRunner.execute(() -> {
            String problem = null;
            try {
                GitExecutableValidator.validate(RepoLocator.create(git), uiContext);
            }
            catch (GitException2 ex) {
                problem = ex.getMessage();
                settings.setGitExecutable(previous); // a refused git is not left in use: the earlier one stays
            }
            String message = problem;
            ImageLoader.asyncExec(() -> {
                if (message == null) {
                    task.run();
                    return;
                }
                Shell shell = context.getShell();
                if (shell != null && !shell.isDisposed()) {
                    MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                    box.setText(getTitle());
                    box.setMessage(message);
                    box.open();
                }
            });
        });
    }

    @NotNull
    public static List<String> findCommonLocations() {
        List<String> found = new ArrayList<>();
        for (String location : COMMON_LOCATIONS) {
            if (Files.isExecutable(Paths.get(location))) {
                found.add(location);
            }
        }
        return found;
    }
}
