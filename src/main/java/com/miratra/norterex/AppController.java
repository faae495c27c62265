package com.miratra.norterex;

import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.ApplicationHolder;
import norterex.GitServerRunner;
import norterex.AssertionHandler;
import norterex.LoggerFactory;
import norterex.ServerRunner;
import norterex.Settings;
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

    /** Usage statistics are uploaded at most once in this period (ms). */
    static final long STATS_PERIOD = 7L * 24 * 60 * 60 * 1000;
    final CoreServices services = new CoreServices(Settings.getSettingsDirectory());
    final UsageStatsCollector statsCollector = new UsageStatsCollector();
    final CommandStats commandStats = new CommandStats();
    final CommandStats usage = new CommandStats();
    final Consumer<Boolean> statsCallback = success -> LoggerFactory.getLogger("norterex.usageStats").info("Usage statistics " + (success ? "sent" : "not sent"));

    final ServerRunner serverRunner = new GitServerRunner(new TaskRunner());

    // the runner that starts the git command servers (DelegatingRunner hands on to it)
    @NotNull
    ServerRunner getServerRunner(@Nullable UiContext context) {
        return serverRunner;
    }

    private AppController() {
        WindowOpener.setActionFactory(new WindowActionsProvider(this));
    }

    @NotNull
    SystemEnvironment getProductInfo() {
        return SystemEnvironment.getInstance();
    }

    @NotNull
    Map<String, Integer> getUsageData() {
        return usage.getCounts();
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
