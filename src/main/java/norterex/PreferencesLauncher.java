package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.AcceleratorConfig;
import com.miratra.norterex.GlobalSettings;

// opens the Preferences dialog on the program's settings (the menu's Preferences, or a page asked for by a hint)
public final class PreferencesLauncher implements PreferencesOpener {

    private final GlobalSettings globalSettings;
    private final UserSettings userSettings;
    private final ViewSettings viewSettings;
    private final TaskRunner taskRunner;
    private final LookAndFeel lookAndFeel;
    private final ToolRegistry toolRegistry;
    private final TaskSelector taskSelector;
    private final ExecutionPlanStore planStore;

    // the global and user settings are the program's; the view settings keep the dialog's size, the tools, tasks and theme
    public PreferencesLauncher(@NotNull GlobalSettings globalSettings, @NotNull UserSettings userSettings,
                               @NotNull ViewSettings viewSettings, @NotNull TaskRunner taskRunner) {
        this.globalSettings = globalSettings;
        this.userSettings = userSettings;
        this.viewSettings = viewSettings;
        this.taskRunner = taskRunner;
        lookAndFeel = new LookAndFeel(viewSettings);
        toolRegistry = new ToolRegistry(viewSettings, Settings.getSettingsDirectory());
        taskSelector = new TaskSelector(viewSettings);
        planStore = new ExecutionPlanStore(viewSettings);
    }

    // opens the dialog at its first page
    public void show(@Nullable UiContext uiContext) {
        show("", uiContext);
    }

    // opens the dialog at the page of that title or id (e.g. PreferencesPage.EXECUTABLE)
    @Override
    public void show(@NotNull String page, @Nullable UiContext uiContext) {
        UiContext context = uiContext != null ? uiContext : new UiContext(null);
        AcceleratorConfig accelerators = AcceleratorConfig.create(Settings.getSettingsDirectory(),
                new ConfigSource(RepoLocator.create(globalSettings.getExecutableSettings().getGitExecutable())), Collections.emptySet());
        // the licence stand-in never grants one: the program runs unlicensed
        PreferencesDialog dialog = new PreferencesDialog(taskSelector, planStore, new TreeModel(), globalSettings, lookAndFeel,
                userSettings, taskRunner, LicenseDetails.unlicensed(), toolRegistry, AvatarCache.getShared(), accelerators, new String[0], viewSettings, context);
        dialog.setInitialPage(page);
        if (dialog.open() == OptionPage.OK && dialog.isRestartRequired()) {
            MessageBox.showInfo("dgRestartRequired", "Preferences", "The changes take effect after a restart of "
                    + ProductNames.getProductName() + ".", null, false, context);
        }
    }
}
