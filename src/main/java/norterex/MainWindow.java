package norterex;

import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The main window's content: the repository it works on above, the output view with the commands of its jobs below.
 * Its jobs run through the git executable chosen in the preferences (PATH by default).
 */
public final class MainWindow {
    private final Shell shell;
    private final UiContext uiContext;
    private final OutputController output;
    private final GitJobRunner jobs;
    private final Label repositoryLabel;
    @Nullable
    private RepoKey repository;

    public MainWindow(@NotNull Shell shell, @NotNull AppContext app) {
        this.shell = shell;
        uiContext = new UiContext(shell);
        final GitExecutableSettings executable = new GitExecutableSettings(app.getViewSettings());
        final RepositoryPool pool = new RepositoryPool(executable::getGitExecutable, RepositoryConfig.DEFAULT);
        final TaskRunner taskRunner = new TaskRunner();
        final GitEnvironmentCreator environments = new GitEnvironmentCreator(new GitProcessRunner(executable.getGitExecutable(), taskRunner), pool);
        output = new OutputController(app, new ChangeEventBus());
        jobs = new GitJobRunner(new SharedClientEnvironmentFactory(environments, false, uiContext), taskRunner, uiContext, CommandListener2.NO_OP, output,
                                app.getGitCheck(), executable);
        final SashForm sash = new SashForm(shell, SWT.VERTICAL);
        repositoryLabel = new Label(sash, SWT.WRAP);
        repositoryLabel.setText("No repository open.");
        output.createPanel(ViewIds.getOutputViewId(), new PanelInstances()).create(sash);
        final ToolBarModel outputActions = new ToolBarModel();
        outputActions.add(output.getOutputAction());
        output.updateToolbar(outputActions, UpdateState.ITEMS);
        sash.setWeights(3, 1);
        final MenuItem edit = new MenuItem(shell.getMenuBar(), SWT.CASCADE, 0);
        edit.setText("&Edit");
        edit.setMenu(new Menu(shell, SWT.DROP_DOWN));
        final MenuItem preferences = new MenuItem(edit.getMenu(), SWT.PUSH);
        preferences.setText("&Preferences...");
        preferences.addListener(SWT.Selection, e -> app.getPreferences().show("", uiContext));
        shell.setData(MainWindow.class.getName(), this);
        shell.layout();
    }

    /** The main window of the shell, if it is one. */
    @Nullable
    public static MainWindow of(@NotNull Shell shell) {
        return (MainWindow) shell.getData(MainWindow.class.getName());
    }

    /** Opens the repository of the working tree {@code dir}; a folder that is not one is refused with an error. */
    public boolean openRepository(@NotNull Path dir) {
        final Path workTree = dir.toAbsolutePath().normalize();
        if (RepoConfig.findGitDir(workTree) == null) {
            MessageBox.showError("dgNotARepository", "Open Repository", workTree + " is not a Git repository.", null, false, uiContext);
            return false;
        }
        repository = new RepoKey(workTree);
        repositoryLabel.setText(workTree.toString());
        shell.setText(repository.getName() + " - NorteRex");
        return true;
    }

    @Nullable
    public RepoKey getRepository() {
        return repository;
    }

    /** Runs the window's git jobs; their commands show in the output view. */
    @NotNull
    public AbortResultMarker getJobs() {
        return jobs;
    }

    @NotNull
    public OutputController getOutput() {
        return output;
    }
}
