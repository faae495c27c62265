/*
 * Startup-related boolean preferences, each backed by a BooleanSetting bound to one key of the
 * given SettingsStore. The getters and setters pass straight through to those settings, and the
 * log-window choice is also exposed through LogWindowPreference.
 */
package norterex;

public final class StartupPreferences implements LogWindowPreference {
	private final BooleanSetting reopenLastUsedRepositories;
	private final BooleanSetting showWelcomeDialog;
	private final BooleanSetting preferLogWindow;
	private final BooleanSetting preferLogWindowAuto;

	public StartupPreferences(final SettingsStore settings) {
		// The preferLogWindow default is worked out before any BooleanSetting is made. It is true
		// only when reopenLastUsedRepositories has never been set. For example, a fresh store
		// gives true, while a store that already holds that key gives false.
		final boolean defaultPreferLogWindow = !settings.isSet("reopenLastUsedRepositories");

		reopenLastUsedRepositories = new BooleanSetting("reopenLastUsedRepositories",
				true, settings);

		showWelcomeDialog = new BooleanSetting("showWelcomeDialog", true, settings);
		preferLogWindow = new BooleanSetting("preferLogWindow", defaultPreferLogWindow, settings);
		preferLogWindowAuto = new BooleanSetting("preferLogWindow.auto", false,
				settings);
	}

	@Override
	public boolean isPreferLogWindow() {
		return preferLogWindow.get();
	}

	@Override
	public void setPreferLogWindow(final boolean preferLogWindow) {
		this.preferLogWindow.set(preferLogWindow);
	}

	public boolean getReopenLastUsedRepositories() {
		return reopenLastUsedRepositories.get();
	}

	public void setReopenLastUsedRepositories(final boolean reopenLastUsedRepositories) {
		this.reopenLastUsedRepositories.set(reopenLastUsedRepositories);
	}

	public boolean getShowWelcomeDialog() {
		return showWelcomeDialog.get();
	}

	public void setShowWelcomeDialog(final boolean showWelcomeDialog) {
		this.showWelcomeDialog.set(showWelcomeDialog);
	}

	public boolean getPreferLogWindowAuto() {
		return preferLogWindowAuto.get();
	}

	public void setPreferLogWindowAuto(final boolean preferLogWindowAuto) {
		this.preferLogWindowAuto.set(preferLogWindowAuto);
	}
}
