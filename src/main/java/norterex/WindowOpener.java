package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.IconResources;

/**
 * Opens the application's windows, each with the Window menu of the {@link WindowActionFactory}.
 */
public final class WindowOpener {
    private static WindowActionFactory actionFactory;
    /** The window whose Window menu ran the last action (the window the application's actions are for). */
    @Nullable
    private static Shell menuShell;
    @Nullable
    private static AppContext application;
    // Window > Tools: opens the Tools window (ToolsPage) of the Git (true) or Mercurial repositories
    @Nullable
    private static Consumer<Boolean> toolsOpener;

    private WindowOpener() {
    }

    public static void setActionFactory(@NotNull WindowActionFactory factory) {
        actionFactory = factory;
    }

    public static void setToolsOpener(@NotNull Consumer<Boolean> opener) {
        toolsOpener = opener;
    }

    public static void setApplication(@NotNull AppContext app) {
        application = app;
    }

    /** New Window for a window's own menus and keys: runs the application's action (disabled before the application set it). */
    @NotNull
    public static ActionBase createNewWindowAction() {
        final ActionBase action = new ActionBase("New Window") {
            @Override
            protected void perform() {
                if (actionFactory != null) {
                    actionFactory.createNewWindowAction().start();
                }
            }

            @Override
            protected boolean isEnabledNow() {
                return actionFactory != null;
            }
        };
        action.setEnabled(actionFactory != null);
        return action;
    }

    /**
     * Opens a window of the category; without one, a new main window.
     */
    @NotNull
    public static Shell open(@NotNull UiContext context, @Nullable Category category) {
        final Category kind = category != null ? category : Category.main;
        final Shell shell = new Shell(Display.getDefault(), SWT.SHELL_TRIM);
        shell.setText(kind == Category.log ? "Log - NorteRex" : "NorteRex");
        shell.setData(kind);
        shell.setImages((Image[]) IconResources.getIconSizes().toArray(new Image[0]));
        shell.setLayout(new FillLayout());
        final Menu bar = new Menu(shell, SWT.BAR);
        final MenuItem window = new MenuItem(bar, SWT.CASCADE);
        window.setText("&Window");
        final Menu menu = new Menu(shell, SWT.DROP_DOWN);
        window.setMenu(menu);
        addItem(menu, actionFactory.createNewWindowAction(), "New Window");
        addItem(menu, actionFactory.createMainWindowAction(), "Main Window");
        final MenuItem log = addItem(menu, actionFactory.createLogWindowAction(), "Log");
        // a main window without a repository has no Log
        menu.addListener(SWT.Show, e -> log.setEnabled(MainWindow.of(shell) == null || MainWindow.of(shell).getRepoKey() != null || MainWindow.of(shell).getHgRoot() != null));
        if (toolsOpener != null) {
            addItem(menu, new ActionBase("Tools") {
                @Override
                protected void perform() {
                    toolsOpener.accept(MainWindow.of(shell) == null || MainWindow.of(shell).getHgRoot() == null);
                }
            }, "Tools");
        }
        shell.setMenuBar(bar);
        if (kind == Category.main && application != null) {
            new MainWindow(shell, application);
        }
        final MainWindow main = kind == Category.log ? findMainWindow(context) : null;
        if (main != null && main.getHgRoot() != null) {
            new HgRepositoryView(shell, main.getHgRoot(), main.getSettings());
        }
        else if (main != null && main.getRepoKey() == null) {
            shell.dispose();
            return shell;
        }
        else if (main != null) { // LogTask2 finds the repository's root (PathLogRunner opens its Log here), else says so
            EdtTask missing;
            try {
                missing = new LogTask2(main.getRepoKey().getPath(), false, null, VcsType.GIT,
                    new com.miratra.norterex.AppServicesContext(application, new com.miratra.norterex.CoreServices(Settings.getSettingsDirectory()), new TaskRunner(), new UiContext(shell)),
                    error -> main.getNotifier().show(String.valueOf(error.getMessage()))).run(CommandResult.NONE, CancelFlag.NONE, main.getUiContext());
            } catch (GitException2 e) {
                missing = ui -> MessageBox.showError("dgLogFailed", "Log", "The Log could not be loaded.", e.getMessage(), false, ui);
            }
            if (missing != null) {
                shell.dispose();
                missing.runInEdt(main.getUiContext());
                return shell;
            }
        }
        shell.setSize(900, 600);
        shell.open();
        return shell;
    }

    /** The main window the context belongs to, else the first one open. */
    @Nullable
    private static MainWindow findMainWindow(@NotNull UiContext context) {
        final Shell own = context.getShell() != null ? context.getShell() : menuShell; // the application's: the window whose Window menu was used
        if (own != null && !own.isDisposed() && MainWindow.of(own) != null) {
            return MainWindow.of(own);
        }
        for (Shell shell : Display.getDefault().getShells()) {
            if (MainWindow.of(shell) != null) {
                return MainWindow.of(shell);
            }
        }
        return null;
    }

    private static MenuItem addItem(@NotNull Menu menu, @NotNull ActionBase action, @NotNull String label) {
        final MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(action.getText() != null ? action.getText() : label);
        item.setEnabled(action.isEnabled());
        item.addListener(SWT.Selection, e -> {
            menuShell = menu.getShell();
            action.start();
        });
        return item;
    }
}
