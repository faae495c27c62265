package com.miratra.norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

import norterex.ApplicationHolder;
import norterex.AssertionHandler;
import norterex.LoggerFactory;
import norterex.SystemEnvironment;
import norterex.TaskRunner;
import norterex.UiContext;
import norterex.WindowOpener;
import norterex.Category;

/**
 * The application: starts the services and opens the first window.
 */
public final class AppController {
    final UiContext windowContext = new UiContext(null);

    private AppController() {
        WindowOpener.setActionFactory(new WindowActionsProvider(this));
    }

    /**
     * Starts the program and runs its event loop until the last window is closed.
     */
    public static void main(String[] args) {
        final Display display = start();
        while (display.getShells().length > 0) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        display.dispose();
    }

    @NotNull
    static Display start() {
        final SystemEnvironment environment = SystemEnvironment.getInstance();
        ApplicationHolder.init(environment, LoggerFactory.getLogger("norterex"), "norterex");
        AssertionHandler.create("NorteRex", environment.getVersion(), environment.getBuildNumber(), name -> null,
                                null, null, new TaskRunner(), false);
        final Display display = Display.getDefault();
        IconResources.initialize();
        final AppController controller = new AppController();
        WindowOpener.open(controller.windowContext, Category.main);
        return display;
    }
}
