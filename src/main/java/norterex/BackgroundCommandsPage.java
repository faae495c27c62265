/*
 * Preferences page with five checkboxes for background work: local-change detection, remote-change
 * detection with two options that depend on it, and idle garbage collection. createPanel must run
 * before applyTheme, loadSettings or saveSettings, because those methods use the checkbox fields
 * it assigns. Settings map one to one onto the checkboxes, except that the garbage collector is
 * stored as a level and the dependent remote options are written only while remote detection is
 * checked.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Page in preferences to define the preferences for background commands.
 */
public final class BackgroundCommandsPage implements PreferencesPage
{
	/**
	 * These fields stay null until createPanel runs, so any other method called earlier throws
	 * NullPointerException.
	 */
	private OptionCheckBox localChangesCheck;
	private OptionCheckBox remoteChangesCheck;
	private OptionCheckBox favoriteReposCheck;
	private OptionCheckBox openIdleCheck;
	private OptionCheckBox gcIdleCheck;

	@Override
	public String getTitle()
	{
		return "Background Commands";
	}


	@Override
	@NotNull
	public Control createPanel( @NotNull Composite parent )
	{
		Composite panel = LayoutUtil.createComposite( parent );

		localChangesCheck = new OptionCheckBox
			( "Detect local changes in closed 'favorite' repositories", panel );
		remoteChangesCheck = new OptionCheckBox( "Detect remote changes", panel );
		favoriteReposCheck = new OptionCheckBox( "Closed 'favorite' repositories", panel );
		openIdleCheck = new OptionCheckBox( "Open repositories when idle", panel );
			// Links the favorite-repository and open-when-idle boxes as dependents of the
			// remote-changes box.
			CheckBoxGroup.link( remoteChangesCheck, CheckBoxGroup.dependent( favoriteReposCheck ),
			                    CheckBoxGroup.dependent( openIdleCheck ) );
		gcIdleCheck = new OptionCheckBox
			( "Periodically invoke Git's garbage collection when idle", panel );

		// The layout is built only after every checkbox exists, because addControl places existing
		// controls.
		FileChooserBinder container = FileChooserBinder.create( panel );
		container.newRow();

		container.newRow();
		container.newGroup();
		container.newSection();
		container.newBlock();
		container.addHeader
			( "Local and Remote Changes", container.fillLayout(), 0, 1, 5 );
		container.endRow();

		container.addControl( localChangesCheck, container.fillLayout(), 1, 1, 4 );
		container.endRow();

		container.addControl( remoteChangesCheck, container.fillLayout(), 1, 1, 4 );
		container.endRow();

		// The Fetch button is created inline and not kept in a field, so this page never reads or
		// updates it again.
		container.addControl( PushButton.create( "Fetch", panel ), container.fillLayout(),
		                      2, false, true, false, true );
		container.addControl( favoriteReposCheck, container.indentLayout(), 4 );
		container.endRow();

		container.addControl( openIdleCheck, container.fillLayout(), 4 );

		container.endGroup();

		container.addHeader
			( "Garbage Collector", container.fillLayout(), 0, 1, 5 );
		container.endRow();

		container.addControl( gcIdleCheck, container.fillLayout(), 1, 1, 4 );

		return panel;
	}


	@Override
	public void applyTheme( @NotNull PrefStore prefs )
	{
		localChangesCheck.apply( prefs );
		remoteChangesCheck.apply( prefs );
		favoriteReposCheck.apply( prefs );
		openIdleCheck.apply( prefs );
		gcIdleCheck.apply( prefs );
	}


	public void loadSettings( CommandSettings settings )
	{
		localChangesCheck.setValue( settings.getLocalChanges() );
		remoteChangesCheck.setValue( settings.getRemoteChanges() );
		favoriteReposCheck.setValue( settings.getFavoriteRepos() );
		openIdleCheck.setValue( settings.getOpenIdle() );
		// Any level above zero shows as checked; for example, a stored level of 3 displays a
		// checked box.
		gcIdleCheck.setValue( settings.getGcSettings().getLevel() > 0 );
	}


	public void saveSettings( CommandSettings settings )
	{
		settings.setLocalChanges( localChangesCheck.getValue() );
		boolean remoteChanges = remoteChangesCheck.getValue();
		settings.setRemoteChanges( remoteChanges );
		// While remote detection is unchecked, the two dependent options keep whatever values were
		// stored before.
		if ( remoteChanges )
		{
			settings.setFavoriteRepos( favoriteReposCheck.getValue() );
			settings.setOpenIdle( openIdleCheck.getValue() );
		}
		// Checked always writes level 7 and unchecked writes 0, so a stored level of 3 becomes 7
		// after a load and save with the box left checked.
		settings.getGcSettings().setLevel( gcIdleCheck.getValue() ? 7 : 0 );
	}
}
