package com.miratra.norterex;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.AppContext;
import norterex.AppFrame;
import norterex.BackgroundFetch;
import norterex.BackgroundPoll;
import norterex.SharedClientEnvironmentFactory;
import norterex.TrackingStore;
import norterex.MainWindow;
import norterex.OpenRepositories;
import norterex.Scheduler;
import norterex.ErrorReporter;
import norterex.LicenseDialog;
import norterex.LicenseManager;
import norterex.LicenseParser;
import norterex.ProductNames;
import norterex.RequestLogger;
import norterex.UpdateChecker;
import norterex.CommandSettings;
import norterex.ConfirmActionPair;
import norterex.GitExecutableSettings;
import norterex.HintBase;
import norterex.HintState;
import norterex.NotificationCenter;
import norterex.RepoLocator;
import norterex.SettingsStore;
import norterex.TrayFactory;
import norterex.TrayOwner;
import norterex.ApplicationHolder;
import norterex.LicenseObserver;
import norterex.AppWindows;
import norterex.BoolFlag;
import norterex.CommandExecutor2;
import norterex.PreferencesLauncher;
import norterex.PreferencesOpener;
import norterex.ViewSettings;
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
import norterex.HttpChannelRegistry;
import norterex.IpcServer;
import norterex.KeyFileRealms;

import com.miratra.dvcs.transport.ssh.SshContext;
import com.miratra.dvcs.transport.ssh.SshTransport;

/**
 * The application: starts the services and opens the first window.
 */
public final class AppController implements AppContext {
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

    final TaskRunner taskRunner = new TaskRunner();
    final LicenseManager licenses = new LicenseManager(new LicenseParser());
    // the IPC server of the helper processes, and the SSH transport behind it (sshj unless "ssh.impl" says otherwise)
    final IpcServer ipcServer = IpcServer.open();
    // answers "get-http-credentials" / "invalidate-http-credentials" of the hg helper ShHttpMain for the channels HttpInjector registers
    final HttpChannelRegistry httpChannels = new HttpChannelRegistry(ipcServer);
    private final SshContext sshContext = new SshContext(ipcServer, new SshTransport(taskRunner), KeyFileRealms.create());
    private final PreferencesLauncher preferences = new PreferencesLauncher(services.getGlobalSettings(), services.getUserSettings(), services.getSettings(), taskRunner);
    private final CommandExecutor2 gitCheck = new GitCommandExecutor(new BoolFlag(true), preferences, windowContext);

    private AppController() {
        WindowOpener.setActionFactory(new WindowActionsProvider(this));
        WindowOpener.setApplication(this);
    }

    @Override
    @NotNull
    public LicenseManager getLicenses() {
        return licenses;
    }

    @Override
    @NotNull
    public SshContext getSshContext() {
        return sshContext;
    }

    @Override
    @NotNull
    public Path getLogDirectory() {
        return Settings.getSettingsDirectory().resolve("logs");
    }

    @Override
    @NotNull
    public String getUpdateSource() {
        return UpdateChecker.getDefaultSource();
    }

    @Override
    @NotNull
    public Executor getExecutor() {
        return taskRunner::execute;
    }

    @Override
    @NotNull
    public String getServerName() {
        return "the license server";
    }

    // stand-in for the vendor's licence server: it is not reachable from here, so no new licence file is ever handed out
    @Override
    public void requestLicense(@NotNull LicenseObserver observer, @Nullable byte[] currentLicense) {
        LicenseManager.requestNewLicense(observer, currentLicense);
    }

    @Override
    @NotNull
    public ViewSettings getViewSettings() {
        return services.getSettings();
    }

    @Override
    @NotNull
    public CommandExecutor2 getGitCheck() {
        return gitCheck;
    }

    @Override
    @NotNull
    public PreferencesOpener getPreferences() {
        return preferences;
    }

    @NotNull
    SystemEnvironment getProductInfo() {
        return SystemEnvironment.getInstance();
    }

    @NotNull
    Map<String, Integer> getUsageData() {
        return usage.getCounts();
    }

    /** The controller of the last start. */
    private static AppController started;

    /** The application's windows on the display; the tray icon keeps the program running after the last one closed. */
    private static AppFrame frame;

    /** What the start creates besides the first window: the start-up hints, the memory watchdog, the tray icon (systemtray.enabled). */
    void startServices(@NotNull Shell main) {
        final ViewSettings settings = getViewSettings();
        LicenseDialog.setupIfNoChoice(settings, licenses, new UiContext(main));
        final NotificationCenter notices = new NotificationCenter(new UiContext(main));
        final HintState hints = new HintState(settings);
        final StartupChecks checks = new StartupChecks(hints, notices, new CommandSettings(new SettingsStore(settings)), taskRunner);
        checks.run();
        ErrorReporter.getInstance().setReportSettings(checks.getErrorReportSettings());
        // the licence-server ping, then the usage statistics when due and enabled
        taskRunner.execute(() -> {
            final ServerPinger pinger = ServerPinger.create(getProductInfo(), licenses);
            pinger.ping(services.getGlobalSettings().getProxySettings().createHttpConfig(), new RequestLogger());
            new UsageStatsTask(this, false, new Boolean[1], pinger);
        });
        final GitExecutableSettings executable = new GitExecutableSettings(settings);
        final GitChecks gitChecks = new GitChecks(hints, executable, preferences);
        final RepoLocator git = RepoLocator.create(executable.getGitExecutable());
        // the program runs in its installation folder (UnixLauncher)
        final ConfirmActionPair<Path, String> bundled = GitChecks.findBundledGit(Paths.get(Settings.CURRENT_DIRECTORY));
        for (HintBase hint : new HintBase[] {gitChecks.checkVersion(git, bundled), gitChecks.checkBundled(git, bundled, settings)}) {
            if (hint != null && hint.isDue()) {
                hint.show(notices);
            }
        }
        MemoryMonitor.start(notices, taskRunner);
        frame = new AppFrame(main.getDisplay());
        TrayFactory.create(frame, IconResources.getIconSizes(), null, new TrayOwner() {
            @Override
            public void openWindow() {
                WindowOpener.open(windowContext, Category.main);
            }

            @Override
            public void exit() {
                frame.requestExit();
            }
        }).setClickAction(() -> WindowOpener.open(windowContext, Category.main));
    }

    /**
     * Starts the program and runs its event loop until the last window is closed.
     */
    public static void main(String[] args) {
        final Display display = start(args);
        // the hints, the memory watchdog and the tray belong to the program, not to each window (nor to the tests' starts)
        started.startServices(display.getShells()[0]);
        while (display.getShells().length > 0 || !frame.isExitWhenLastWindowClosed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        display.dispose();
    }

    @NotNull
    static Display start(String... args) {
        final SystemEnvironment environment = SystemEnvironment.getInstance();
        ApplicationHolder.init(environment, LoggerFactory.getLogger("norterex"), "norterex");
        final AssertionHandler errors = AssertionHandler.create("NorteRex", environment.getVersion(), environment.getBuildNumber(), name -> null,
                                                                ProductNames.getSupportAddress(), null, new TaskRunner(), false);
        final Display display = Display.getDefault();
        IconResources.initialize();
        final AppController controller = new AppController();
        started = controller;
        errors.scheduleCrashLogCollection(LoggerFactory.getLogger("core.assertions"), controller.windowContext);
        WindowOpener.open(controller.windowContext, Category.main);
        // background fetch of the window's repository (background.fetch)
        final MainWindow window = MainWindow.of(display.getShells()[0]);
        final OpenRepositories open = new OpenRepositories(window);
        BackgroundFetch.create(open, null, window.getGitContext(), open, new Scheduler("Background Fetch", BackgroundFetch.getInitialDelayMillis()));
        BackgroundPoll.start(open, (SharedClientEnvironmentFactory) window.getEnvironment(), new TrackingStore());
        if (args.length > 0) {
            // a repository given on the command line opens in the main window (with the checks for its git and lock file)
            new AppWindows(controller, controller.windowContext).open(Paths.get(args[0]));
        }
        return display;
    }
}
