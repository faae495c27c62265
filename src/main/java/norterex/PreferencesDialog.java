/*
 * A tree of preference pages that is filled from the global settings, look-and-feel and user
 * settings, and written back when OK is pressed. Most optional pages are created only when their
 * static visibility switch is true. Otherwise the field stays null, and every later use checks for
 * null. On OK, all pages are stored first. Then a follow-up task validates the proxy page, when
 * there is one, before the superclass closes the dialog. Callers can then read isChanged,
 * isRestartRequired and hasDirtyFlags.
 */
package norterex;

import java.util.Locale;
import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

import com.miratra.norterex.AcceleratorConfig;

final class PreferencesDialog extends TreeDialog {
	/**
	 * Each visibility switch is static, so it is read from Settings once per class load. A false
	 * value leaves the matching page field null and keeps that page out of the tree.
	 */
	private static final boolean acceleratorsVisible = Settings.getBoolean("preferences.accelerators.visible", true);
	private static final boolean executablesVisible = Settings.getBoolean("preferences.executables.visible", true);
	private static final boolean externalToolsVisible = Settings.getBoolean("preferences.externalTools.visible", true);
	private static final boolean compareToolsVisible = Settings.getBoolean("preferences.compareTools.visible", true);
	private static final boolean conflictSolverVisible =
			Settings.getBoolean("preferences.conflictSolver.visible", true);
	private static final boolean spellCheckVisible = Settings.getBoolean("preferences.spellCheck.visible", true);
	private static final boolean proxyVisible = Settings.getBoolean("preferences.proxy.visible", true);
	private static final boolean updateCheckVisible = Settings.getBoolean("preferences.updateCheck.visible", true);
	/**
	 * The privacy switch uses preferences.bugReports.visible as its default, so that key decides
	 * when preferences.privacy.visible gives no value. Both fall back to true.
	 */
	private static final boolean privacyVisible = Settings.getBoolean(
			"preferences.privacy.visible",
			Settings.getBoolean("preferences.bugReports.visible", true)
	);
	private static final boolean propertiesVisible = Settings.getBoolean("preferences.properties.visible", true);

	/**
	 * One-element out-parameter filled by externalTools.store during applySettings; hasDirtyFlags
	 * reports its only element.
	 */
	private final boolean[] dirtyFlags = new boolean[1];
	private final TreeModel treeModel;

	final com.miratra.norterex.GlobalSettings repositoryState;
	private final LookAndFeel lookAndFeel;
	private final ToolRegistry toolRegistry;
	private final UserSettings userSettings;

	private final ExecutablesPage accelerators;
	private final TaskPage executables;
	private final UserInterfacePage externalTools;
	private final TextEditorsPage builtInEditors;
	private final LookAndFeelPage compareTools;
	private final CommandsPage privacyPanel;
	private final GeneralPage bugReportPanel;
	private final RefreshPage updateCheckPanel;
	private final BackgroundCommandsPage proxyPanel;
	private final CompareOptions conflictSolverPanel;
	private final ExternalToolsPage externalToolsPanel;
	private final ConflictSolverPage spellCheckPanel;
	private final SpellCheckPage spellCheckOptions;
	private final ProxyPage proxyOptions;
	private final UpdateCheckPage updateCheckOptions;
	private final UsageStatsOptions bugReportOptions;
	private final PropertiesPage propertiesPanel;
	private final AcceleratorsPage spellCheckSettings;
	private final HostingAccountsPage hostingPage;

	/**
	 * Reset to false at the start of every applySettings, then ORed with the change reports of
	 * those pages that return one.
	 */
	private boolean changed;
	/**
	 * Never reset by this class: once a language change or the properties page asks for a restart,
	 * it stays true.
	 */
	private boolean restartRequired;

	public PreferencesDialog(final TaskSelector taskSelector, final ExecutionPlanStore executionPlanStore,
			final TreeModel treeModel, final com.miratra.norterex.GlobalSettings repositoryState,
			final LookAndFeel lookAndFeel, final UserSettings userSettings, final TaskRunner taskRunner,
			final LicenseDetails license, final ToolRegistry toolRegistry, final AvatarCache avatarService,
			final AcceleratorConfig spellCheckConfig, @NotNull final String[] colorLoaders,
			final ViewSettings settingsStore, @NotNull final UiContext uiContext) {
		super(67696, "sgPreferences", colorLoaders, uiContext);

		this.treeModel = treeModel;

		this.repositoryState = repositoryState;
		this.lookAndFeel = lookAndFeel;
		this.toolRegistry = toolRegistry;
		this.userSettings = userSettings;

		setTitle("Preferences");

		setSettingsKey("preferences", settingsStore);

		// Page width scales with the parent shell's zoom factor; for example, a factor of 2 gives
		// 1000.
		final int width = 500 * TextPresenter.getZoomFactor(getParentShell());
		// Pages are only constructed here. createPages puts them into the tree, and
		// loadPanelsState fills them.
		privacyPanel = new CommandsPage();
		bugReportPanel = new GeneralPage();
		accelerators = (executablesVisible) ? new ExecutablesPage(taskRunner, width, uiContext) : null;
		executables = new TaskPage(taskSelector, executionPlanStore, uiContext);
		updateCheckPanel = new RefreshPage();
		proxyPanel = new BackgroundCommandsPage();
		externalTools = new UserInterfacePage(uiContext);
		builtInEditors = new TextEditorsPage("Built-in Text Editors", true, uiContext);
		compareTools = new LookAndFeelPage(width, taskRunner, uiContext);
		externalToolsPanel =
				(externalToolsVisible) ? new ExternalToolsPage(toolRegistry, width, uiContext) : null;
		conflictSolverPanel = (compareToolsVisible) ? new CompareOptions(width, uiContext) : null;
		spellCheckPanel = (conflictSolverVisible) ? new ConflictSolverPage(width, uiContext) : null;
		spellCheckOptions = (spellCheckVisible) ? new SpellCheckPage(uiContext) : null;
		proxyOptions = (proxyVisible) ? new ProxyPage(
				BackgroundWindowName.get(),
				"The proxy is primarily used for the " + ProductNames.getServiceName() + ". It will also be " +
						"used for Git HTTP(s) connections if no reasonable system proxy " +
						"configuration seems to be present already (see documentation for details).",
				width
		) : null;
		updateCheckOptions =
				(updateCheckVisible) ? new UpdateCheckPage(license.isProfessional(),
						false, true, SystemEnvironment.getInstance().getVersion()) : null;
		bugReportOptions =
				(privacyVisible) ? new UsageStatsOptions(true, avatarService, false, toolRegistry) : null;
		propertiesPanel = (propertiesVisible) ? new PropertiesPage(width, uiContext) : null;
		hostingPage = new HostingAccountsPage(settingsStore, taskRunner, uiContext);

		// Built from the AcceleratorConfig's definitions, defaults and overrides. It is stored in
		// applySettings but has no load step in loadPanelsState.
		spellCheckSettings = (acceleratorsVisible) ? new AcceleratorsPage(spellCheckConfig.getDefinitions(),
				spellCheckConfig.getDefaults(), spellCheckConfig.getOverrides(), uiContext) : null;
	}

	/**
	 * The order of the addPage calls is the order of the tree. Nodes added with a null parent are
	 * the group heads, and the returned node serves as parent for the pages that follow.
	 */
	@Override
	protected void createPages(@NotNull final Composite parent) {
		final PageNode privacyTreeItem = addPage(privacyPanel, null, parent);
		addPage(bugReportPanel, privacyTreeItem, parent);
		addPage(updateCheckPanel, privacyTreeItem, parent);
		addPage(proxyPanel, privacyTreeItem, parent);

		if (accelerators != null) {
			addPage(accelerators, privacyTreeItem, parent);
		}

		addPage(executables, privacyTreeItem, parent);
		final PageNode externalToolsTreeItem =
				addPage(externalTools, null, parent);
		addPage(builtInEditors, externalToolsTreeItem, parent);
		if (spellCheckOptions != null) {
			addPage(spellCheckOptions, externalToolsTreeItem, parent);
		}
		if (spellCheckSettings != null) {
			addPage(spellCheckSettings, null, parent);
		}
		addPage(compareTools, null, parent);

		// When externalToolsPanel is hidden, this parent is null, so conflictSolverPanel and
		// spellCheckPanel are added with no parent instead of being nested.
		final PageNode externalOtherToolsTreeItem =
				(externalToolsPanel != null) ? addPage(externalToolsPanel, null, parent) : null;
		if (conflictSolverPanel != null) {
			addPage(conflictSolverPanel, externalOtherToolsTreeItem, parent);
		}
		if (spellCheckPanel != null) {
			addPage(spellCheckPanel, externalOtherToolsTreeItem, parent);
		}
		if (proxyOptions != null) {
			addPage(proxyOptions, null, parent);
		}
		if (updateCheckOptions != null) {
			addPage(updateCheckOptions, null, parent);
		}
		if (bugReportOptions != null) {
			addPage(bugReportOptions, null, parent);
		}
		if (propertiesPanel != null) {
			addPage(propertiesPanel, null, parent);
		}
		addPage(hostingPage, null, parent);
	}

	@Override
	protected void okPressed() {
		// The dialog does not close here. applySettings stores every page and then runs
		// applyProxyAndRun, which is what finally calls the superclass okPressed.
		final Runnable nextTask = this::applyProxyAndRun;
		try {
			applySettings(nextTask);
		} catch (final MissingFileException e) {
			// A MissingFileException from storing is shown on this dialog's shell instead of
			// propagating.
			ErrorDialogs.show(e, getShell());
		}
	}

	@Override
	protected void configureShell(@NotNull final Shell parent) {
		super.configureShell(parent);

		loadPanelsState();
	}

	public boolean isChanged() {
		return changed;
	}

	public boolean isRestartRequired() {
		return restartRequired;
	}

	/**
	 * Reports the first element of dirtyFlags as last written by externalTools.store.
	 */
	public boolean hasDirtyFlags() {
		return dirtyFlags[0];
	}

	/**
	 * Wraps this dialog and the tool registry in a new ToolRegistrySection, which loadPanelsState
	 * installs into treeModel.
	 */
	private TreeSection createToolSection(final ToolRegistry toolRegistry) {
		return new ToolRegistrySection(this, toolRegistry);
	}

	private void applyProxyAndRun() {
		if (proxyOptions != null) {
			// With a proxy page, closing happens only through the callback given to
			// validateAndRun, so that validation decides whether the dialog closes. The lambda
			// calls the superclass okPressed, not this override, so the settings are not stored a
			// second time.
			proxyOptions.validateAndRun(new CredentialsContext(repositoryState.getCredentialStore(), getShell()),
					() -> super.okPressed());
		} else {
			super.okPressed();
		}
	}

	@SuppressWarnings("unchecked")
	private void loadPanelsState() {
		final CommandSettings commandSettings = repositoryState.getCommandSettings();

		if (accelerators != null) {
			accelerators.load(repositoryState.getExecutableSettings(),
					repositoryState.getExecutableDefaults());
		}
		executables.load(repositoryState);
		// The language override is read as a string from userSettings and turned into a Locale by
		// TextStyler.toLocale. applySettings later compares that stored string with the page's
		// result.
		externalTools.load(repositoryState.getUiSettings(),
				repositoryState.getColorSettings(),
				repositoryState.getFontSettings(),
				TextStyler.toLocale(userSettings.getString(TextStyler.LANGUAGE_KEY))
		);
		builtInEditors.load(repositoryState
				.getTextEditorSettings());
		if (spellCheckOptions != null) {
			spellCheckOptions.load(repositoryState.getSpellCheckSettings());
		}
		compareTools.load(lookAndFeel);
		privacyPanel.loadSettings(commandSettings);
		bugReportPanel.load(repositoryState.getGeneralSettings());
		updateCheckPanel.loadSettings(commandSettings);
		proxyPanel.loadSettings(commandSettings);
		if (conflictSolverPanel != null) {
			conflictSolverPanel.loadSettings(commandSettings.getCompareSettings());
		}
		if (spellCheckPanel != null) {
			spellCheckPanel.load(commandSettings.getConflictSolverSettings());
		}
		if (externalToolsPanel != null) {
			// A new section is set on treeModel on every load, before externalToolsPanel reads the
			// model. applySettings writes the same treeModel back through that page.
			treeModel.setSection(createToolSection(toolRegistry));
			externalToolsPanel.load(treeModel);
		}
		if (proxyOptions != null) {
			// The proxy page gets a CredentialsContext built from the global credential store and
			// this dialog's shell, the same pairing applyProxyAndRun builds again on OK.
			proxyOptions.load(repositoryState.getProxySettings(),
					new CredentialsContext(repositoryState.getCredentialStore(), getShell())
			);
		}
		if (updateCheckOptions != null) {
			updateCheckOptions.load(repositoryState.getUpdateCheckSettings());
		}
		if (bugReportOptions != null) {
			bugReportOptions.loadSettings(userSettings);
		}
		if (propertiesPanel != null) {
			propertiesPanel.load(userSettings);
		}
	}

	@SuppressWarnings("unchecked")
	private void applySettings(final Runnable task) throws MissingFileException {
		// Must run on the UI thread, which ImageLoader.assertUiThread checks before any page is
		// stored.
		ImageLoader.assertUiThread();

		final CommandSettings commandSettings = repositoryState.getCommandSettings();

		// Only accelerators, externalTools, the language comparison and propertiesPanel feed into
		// changed. The other pages are stored without affecting it.
		changed = false;

		if (accelerators != null) {
			changed |= accelerators.store();
		}
		executables.store(repositoryState);
		// externalTools.store reports the chosen language override through this one-element array,
		// next to dirtyFlags.
		final Locale[] overrideLocaleRef = new Locale[1];
		changed |= externalTools.store(repositoryState.getUiSettings(),
				repositoryState.getColorSettings(), repositoryState.getFontSettings(), dirtyFlags, userSettings,
				overrideLocaleRef);
		final Locale overrideLocale = overrideLocaleRef[0];
		final String newOverrideLanguage = TextStyler.toLanguage(overrideLocale);
		// Objects.equals treats two nulls as equal, so having no override before and none now
		// counts as no change. A stored language that the page now reports as null removes the key
		// and sets both changed and restartRequired.
		if (!Objects.equals(userSettings.getString(TextStyler.LANGUAGE_KEY), newOverrideLanguage)) {
			if (newOverrideLanguage != null) {
				userSettings.setString(TextStyler.LANGUAGE_KEY, newOverrideLanguage);
			} else {
				userSettings.remove(TextStyler.LANGUAGE_KEY);
			}
			restartRequired = true;
			changed = true;
		}
		builtInEditors.store(repositoryState.getTextEditorSettings());
		if (proxyOptions != null) {
			proxyOptions.store(repositoryState.getProxySettings());
		}
		if (spellCheckOptions != null) {
			spellCheckOptions.store(repositoryState.getSpellCheckSettings());
		}
		compareTools.store(lookAndFeel);
		privacyPanel.saveSettings(commandSettings);
		bugReportPanel.store(repositoryState.getGeneralSettings());
		updateCheckPanel.saveSettings(commandSettings);
		proxyPanel.saveSettings(commandSettings);
		if (conflictSolverPanel != null) {
			conflictSolverPanel.saveSettings(commandSettings.getCompareSettings());
		}
		if (spellCheckPanel != null) {
			spellCheckPanel.store(commandSettings.getConflictSolverSettings());
		}
		if (externalToolsPanel != null) {
			externalToolsPanel.store(treeModel);
		}
		if (updateCheckOptions != null) {
			updateCheckOptions.store(repositoryState.getUpdateCheckSettings());
		}
		if (bugReportOptions != null) {
			bugReportOptions.saveSettings(userSettings);
		}
		if (propertiesPanel != null) {
			// propertiesPanel reports through two one-element arrays that are ORed in, so flags
			// already raised earlier in this method stay set.
			final boolean[] restartRequiredRef = new boolean[1];
			final boolean[] changedRef = new boolean[1];
			propertiesPanel.store(userSettings, restartRequiredRef, changedRef);

			restartRequired |= restartRequiredRef[0];
			changed |= changedRef[0];
		}

		if (spellCheckSettings != null) {
			spellCheckSettings.store();
		}

		// The follow-up task is started only after every page above has been stored. With an
		// ExecutablesPage present, the task is handed to its runAfterStore together with a
		// DialogContext for this dialog.
		if (accelerators != null) {
			accelerators.runAfterStore(task, new DialogContext(this));
		} else {
			task.run();
		}
	}
}
