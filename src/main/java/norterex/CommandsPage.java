/*
 * Preferences page that merges a push-settings sub-page, three push checkboxes and a stash
 * preferences panel into one layout of three headed sections. applyTheme, loadSettings and
 * saveSettings each hand the sub-pages their own part of the settings and set the checkboxes
 * directly. createPanel must run first, because the checkbox fields are assigned only there.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Page in preferences to define the preferences for commands.
 */
public final class CommandsPage implements PreferencesPage
{
	/**
	 * The sub-pages are created with the page, but their controls exist only after createPanel
	 * calls their own createPanel.
	 */
	private final PushSettingsPage pushSettings = new PushSettingsPage();
	private final StashPreferencesPanel pushCommands = new StashPreferencesPanel();
	private OptionCheckBox autoTrackCheck;
	private OptionCheckBox pushTagsCheck;
	private OptionCheckBox defaultPushCheck;

	@Override
	public String getTitle()
	{
		return "Commands";
	}


	@Override
	@NotNull
	public Control createPanel( @NotNull Composite parent )
	{
		Composite panel = LayoutUtil.createComposite( parent );

		// Each sub-page builds its controls into the shared panel and returns a binder, which is
		// then placed as a single control in this page's layout.
		FileChooserBinder push = pushSettings.createPanel( panel );
		autoTrackCheck = new OptionCheckBox
			( "Automatically set up tracking for new branches", panel );
		pushTagsCheck = new OptionCheckBox
			( "Push all tags", panel );
		defaultPushCheck = new OptionCheckBox( Messages.getDefaultPushLabel(), panel );
		FileChooserBinder stashBinder = pushCommands.createPanel( panel );

		FileChooserBinder container = FileChooserBinder.create( panel );
		container.newRow();

		container.newBlock();
		container.addHeader( pushSettings.getTitle(), container.fillLayout(), 0, 1, 2 );
		container.endRow();
		container.addControl( push, container.fillLayout(), 1 );
		// Each endGroup closes one of the three sections: push settings, Push and stash.
		container.endGroup();

		container.addHeader( "Push", container.fillLayout(), 0, 1, 2 );
		container.endRow();
		container.addControl( autoTrackCheck, container.fillLayout(), 1 );
		container.endRow();
		container.addControl( pushTagsCheck, container.fillLayout(), 1 );
		container.endRow();
		container.addControl( defaultPushCheck, container.fillLayout(), 1 );
		container.endGroup();

		// The stash section's heading comes from the stash panel itself rather than from a
		// literal.
		container.addHeader( pushCommands.getTitle(), container.fillLayout(), 0, 1, 2 );
		container.endRow();
		container.addControl( stashBinder, container.fillLayout(), 1 );
			container.endGroup();

		return panel;
	}


	@Override
	public void applyTheme( @NotNull PrefStore prefs )
	{
		pushSettings.applyTheme( prefs );
		autoTrackCheck.apply( prefs );
		pushTagsCheck.apply( prefs );
		defaultPushCheck.apply( prefs );

		pushCommands.applyTheme( prefs );
	}


	public void loadSettings( CommandSettings settings )
	{
		// Each sub-page receives its own nested settings object rather than the whole
		// CommandSettings.
		pushSettings.loadSettings( settings.getPushSettings() );
		autoTrackCheck.setValue( settings.getAutoTrack() );
		pushTagsCheck.setValue( settings.getPushTags() );
		defaultPushCheck.setValue( settings.getDefaultPush() );
		pushCommands.loadSettings( settings.getStashSettings() );
	}


	public void saveSettings( CommandSettings settings )
	{
		pushSettings.saveSettings( settings.getPushSettings() );
		settings.setAutoTrack( autoTrackCheck.getValue() );
		settings.setPushTags( pushTagsCheck.getValue() );
		settings.setDefaultPush( defaultPushCheck.getValue() );
		pushCommands.saveSettings( settings.getStashSettings() );
	}
}
