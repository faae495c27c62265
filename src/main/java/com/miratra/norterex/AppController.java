package com.miratra.norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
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
import norterex.RepositoryModel;
import norterex.IpcClient;
import norterex.MacApplicationMenu;
import norterex.Platform;
import norterex.RecentRepositories;
import norterex.StartupPreferences;
import norterex.ToolsPage;
import norterex.ProviderState;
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
import norterex.TrayNotifier;
import norterex.UiContext;
import norterex.UsageStatsFiles;
import norterex.WindowOpener;
import norterex.Category;
import norterex.HttpChannelRegistry;
import norterex.IpcServer;
import norterex.KeyFileRealms;
import norterex.CommandRunner;
import norterex.TransportConfig;

import com.miratra.dvcs.transport.ssh.SshContext;
import com.miratra.dvcs.transport.ssh.SshTransport;
import com.miratra.hgapp.file.state.transport.FileTransportFactory;
import com.miratra.hgapp.file.state.transport.HgCredentials;

/**
 * The application: starts the services and opens the first window.
 */
public final class AppController implements AppContext {
    final UiContext windowContext = new UiContext(null);

    /** Usage statistics are uploaded at most once in this period (ms). */
    static final long STATS_PERIOD = 7L * 24 * 60 * 60 * 1000;
    final CoreServices services = new CoreServices(Settings.getSettingsDirectory());
    final UsageStatsCollector statsCollector = new UsageStatsCollector();
    final CommandStats commandStats = new CommandStats("command.", UsageStatsFiles.resolve(Settings.getSettingsDirectory()));
    final CommandStats usage = new CommandStats("usage.", UsageStatsFiles.resolve(Settings.getSettingsDirectory()));
    final Consumer<Boolean> statsCallback = success -> {
        LoggerFactory.getLogger("norterex.usageStats").info("Usage statistics " + (success ? "sent" : "not sent"));
        if (success) {
            // what was sent is not sent again
            commandStats.clear();
            usage.clear();
            saveStats();
        }
    };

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
    // what the hg commands' SSH helper (ui.ssh) and HTTP extension (extensions.norterex_http) ask: the program's hg transport
    final HgCredentials hgCredentials = new HgCredentials();
    private final PreferencesLauncher preferences = new PreferencesLauncher(services.getGlobalSettings(), services.getUserSettings(), services.getSettings(), taskRunner);
    // the services of the pages and tasks outside a repository window (the hand-over of a second start, the Tools window)
    final AppServicesContext appServices = new AppServicesContext(this, services, taskRunner, windowContext);
    private final CommandExecutor2 gitCheck = new GitCommandExecutor(new BoolFlag(true), preferences, windowContext);

    private AppController() {
        WindowOpener.setActionFactory(new WindowActionsProvider(this));
        WindowOpener.setApplication(this);
        WindowOpener.setToolsOpener(gitMode -> new ToolsPage(appServices, gitMode));
        CommandRunner.setTransport(FileTransportFactory.create(hgCredentials, new TransportConfig(true, ipcServer.getPort(), sshContext, () -> null, this, httpChannels,
                                                                                                 Paths.get(System.getProperty("java.io.tmpdir")), Map.of())));
        CommandStats.setCurrent(commandStats, usage);
    }

    void saveStats() {
        commandStats.save();
        usage.save();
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
    public RepositoryModel getRepoModel() {
        return appServices.getRepoModel();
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

    /** The program's notices (with the tray icon), the windows' too; null before the start's services. */
    @Nullable
    private NotificationCenter notices;

    @Override
    @Nullable
    public NotificationCenter getNotices() {
        return notices;
    }

    /** What the start creates besides the first window: the start-up hints, the memory watchdog, the tray icon (systemtray.enabled). */
    void startServices(@NotNull Shell main) {
        final ViewSettings settings = getViewSettings();
        LicenseDialog.setupIfNoChoice(settings, licenses, new UiContext(main));
        notices = new NotificationCenter(new UiContext(main));
        frame = new AppFrame(main.getDisplay());
        final TrayNotifier tray = TrayFactory.create(frame, IconResources.getIconSizes(), Set.of(IconResources.getSymbolImage()), new TrayOwner() {
            @Override
            public void openWindow() {
                WindowOpener.open(windowContext, Category.main);
            }

            @Override
            public void exit() {
                frame.requestExit();
            }
        });
        tray.setClickAction(() -> WindowOpener.open(windowContext, Category.main));
        notices.setTray(tray); // before the start-up hints, so that they blink it too
        final HintState hints = new HintState(settings);
        final StartupChecks checks = new StartupChecks(hints, notices, new CommandSettings(new SettingsStore(settings)), taskRunner, ProviderState.of(settings));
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
        // macOS: About, Preferences and Quit of the system menu; repository links (osx.registerUrlHandler) go into the clone history
        if (Platform.isMac()) {
            new MacApplicationMenu() {
                @Override
                protected void onAbout() {
                    new LicenseDialog(AppController.this, licenses, new UiContext(main)).open();
                }

                @Override
                protected void onPreferences() {
                    preferences.show("", new UiContext(main));
                }
            }.installMacMenu("NorteRex", frame, main.getDisplay());
            if (new UrlHandlerRegistrationProperty().getValue()) {
                main.getDisplay().addListener(SWT.OpenUrl, e -> new RecentRepositories(getViewSettings(), new SettingsStore(getViewSettings())).addClonedUrl(e.text));
            }
        }
    }

    /**
     * Starts the program and runs its event loop until the last window is closed.
     */
    public static void main(String[] args) {
        if (handOver(args)) {
            return;
        }
        final Display display = start(args);
        reopen(display, args);
        // the hints, the memory watchdog and the tray belong to the program, not to each window (nor to the tests' starts)
        started.startServices(display.getShells()[0]);
        // no repository opened at start: the welcome dialog (Preferences > General)
        if (MainWindow.of(display.getShells()[0]).getRepoKey() == null && MainWindow.of(display.getShells()[0]).getHgRoot() == null && started.services.getGlobalSettings().getGeneralSettings().getShowWelcomeDialog()) {
            norterex.MessageBox.showInfo("dgWelcome", "Welcome", "Welcome to NorteRex.", "File > Open or Initialize Repository... opens a repository, File > Clone... clones one. "
                    + "Preferences > General turns this dialog off.", false, new UiContext(display.getShells()[0]));
        }
        while (display.getShells().length > 0 || !frame.isExitWhenLastWindowClosed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        started.saveStats();
        display.dispose();
    }

    /** Where the running program keeps its IPC port, for a second start on the same settings. */
    @NotNull
    static Path getPortFile() {
        return Settings.getSettingsDirectory().resolve("ipc.port");
    }

    /** A second start: hands its repository to the program running on these settings; false when none answers. */
    static boolean handOver(String... args) {
        try {
            IpcClient.sendCommand(Integer.parseInt(Files.readString(getPortFile()).trim()), "open", 1,
                                  Arrays.stream(args).map(arg -> Paths.get(arg).toAbsolutePath().toString()).toArray(String[]::new));
            return true;
        } catch (IOException | NumberFormatException ex) {
            return false;
        }
    }

    /** Without a repository given: the last used one again; in front of it its Log window if preferred (Preferences > General). */
    static void reopen(@NotNull Display display, String... args) {
        final StartupPreferences startup = started.services.getGlobalSettings().getGeneralSettings();
        final Path last = new RecentRepositories(started.getViewSettings(), new SettingsStore(started.getViewSettings())).getLastRepositoryPath();
        if (args.length == 0 && startup.getReopenLastUsedRepositories() && last != null && Files.isDirectory(last)) {
            new AppWindows(started, started.windowContext).open(last);
        }
        if (startup.isPreferLogWindow() && MainWindow.of(display.getShells()[0]).getRepoKey() != null) {
            WindowOpener.open(started.windowContext, Category.log);
        }
    }

    @NotNull
    static Display start(String... args) {
        final SystemEnvironment environment = SystemEnvironment.getInstance();
        ApplicationHolder.init(environment, LoggerFactory.getLogger("norterex"), "norterex");
        final AssertionHandler errors = AssertionHandler.create("NorteRex", environment.getVersion(), environment.getBuildNumber(), name -> null,
                                                                ProductNames.getSupportAddress(), null, new TaskRunner(), false);
        final Display display = Display.getDefault();
        // an exception in an event (a menu, a job's UI step) goes to the error dialog instead of ending the program
        display.setRuntimeExceptionHandler(e -> errors.handleError(e.getMessage(), e));
        display.setErrorHandler(e -> errors.handleError(e.getMessage(), e));
        IconResources.initialize();
        if (Settings.getBoolean("https.trustAll", false)) {
            norterex.TrustAllManager.install(); // no HTTPS checks (the hosting clients: JsonUtil)
        }
        final AppController controller = new AppController();
        started = controller;
        errors.scheduleCrashLogCollection(LoggerFactory.getLogger("core.assertions"), controller.windowContext);
        // the licence in force, as the feedback's system details read it
        controller.licenses.getLicenseProperties().forEach((key, value) -> System.setProperty("license." + key, value));
        new AppWindows(controller, controller.windowContext).askMasterPassword(controller.getViewSettings(), () -> WindowOpener.open(controller.windowContext, Category.main));
        // background fetch of the window's repository (background.fetch)
        final MainWindow window = MainWindow.of(display.getShells()[0]);
        final OpenRepositories open = new OpenRepositories(window);
        BackgroundFetch.create(open, null, window.getGitContext(), open, new Scheduler("Background Fetch", BackgroundFetch.getInitialDelayMillis()));
        BackgroundPoll.start(open, (SharedClientEnvironmentFactory) window.getEnvironment(), new TrackingStore());
        if (args.length > 0) {
            // a repository given on the command line opens in the main window (with the checks for its git and lock file)
            new AppWindows(controller, controller.windowContext).open(Paths.get(args[0]));
        }
        // a second start (main) hands its repository over to this one, which opens it through the repository listener
        controller.ipcServer.register("open", paths -> {
            paths.forEach(path -> new AppWindows(controller, controller.windowContext).openThrough(controller.appServices).onOpened(() -> Paths.get(path)));
            return List.of();
        });
        try {
            Files.writeString(getPortFile(), String.valueOf(controller.ipcServer.getPort()));
        } catch (IOException ex) {
            LoggerFactory.getLogger("norterex").warn("No hand-over to this instance: " + ex);
        }
        return display;
    }
}
