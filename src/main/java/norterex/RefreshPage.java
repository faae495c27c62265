/*
 * Preferences page for refresh options: rename detection with two dependent options, EOL-only
 * change detection, and refreshing while the application is in the background. createPanel must
 * run first, since it assigns the checkbox fields that the other methods use. Loading and saving
 * copy each checkbox to and from one CommandSettings flag.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Page in preferences for the refresh options: rename detection, EOL-only changes
 * and refreshing while in background.
 */
public final class RefreshPage implements PreferencesPage
{
	/**
	 * These fields stay null until createPanel runs, so any other method called earlier throws
	 * NullPointerException.
	 */
	private OptionCheckBox renameDetectCheck;
	private OptionCheckBox untrackedRenameCheck;
	private OptionCheckBox slowRenameCheck;
	private OptionCheckBox eolOnlyCheck;
	private OptionCheckBox refreshInBackgroundCheck;

	@Override
	public String getTitle()
	{
		return "Refresh";
	}


	@Override
	@NotNull
	public Control createPanel( @NotNull Composite parent )
	{
		Composite panel = LayoutUtil.createComposite( parent );

		renameDetectCheck = new OptionCheckBox
			( "Detect renames (for added and removed files, as command line Git does)", panel );
		untrackedRenameCheck = new OptionCheckBox
			( "Also detect renames for untracked and missing files", panel );
		slowRenameCheck = new OptionCheckBox
			( "Warn for slow rename detection", panel );
		eolOnlyCheck = new OptionCheckBox
			( "Distinguish between content and EOL-only changes (slightly more expensive)", panel );
		// The product name is read when the panel is built and placed into the label text.
		refreshInBackgroundCheck = new OptionCheckBox
			( "Refresh file system also while " + ProductNames.getName() + " is in background", panel );

		// Ties the untracked-rename and slow-rename warning boxes to rename detection as its
		// dependents.
		CheckBoxGroup.link
			( renameDetectCheck,
			  CheckBoxGroup.dependent( untrackedRenameCheck ),
			  CheckBoxGroup.dependent( slowRenameCheck ) );

		// The container arranges the checkboxes after they are created, in three groups: rename
		// options, EOL-only option and background refresh.
		FileChooserBinder container = FileChooserBinder.create( panel );
		container.newRow();

		container.newBlock();
		container.addControl( renameDetectCheck, container.fillLayout(), 0, 1, 2 );
		container.endRow();
		container.addControl( untrackedRenameCheck, container.fillLayout(), 1 );
			container.endRow();
		container.addControl( slowRenameCheck, container.fillLayout(), 1 );
		container.endGroup();

		container.addControl( eolOnlyCheck, container.fillLayout(), 0, 1, 2 );
			container.endGroup();

		container.addControl
			( refreshInBackgroundCheck, container.fillLayout(), 0, 1, 2 );
		return panel;
	}


	@Override
	public void applyTheme( @NotNull PrefStore prefs )
	{
		renameDetectCheck.apply( prefs );
		untrackedRenameCheck.apply( prefs );
		slowRenameCheck.apply( prefs );
		eolOnlyCheck.apply( prefs );
		refreshInBackgroundCheck.apply( prefs );
	}


	public void loadSettings( CommandSettings settings )
	{
		renameDetectCheck.setValue( settings.getRenameDetect() );
		untrackedRenameCheck.setValue( settings.getUntrackedRename() );
		slowRenameCheck.setValue( settings.getSlowRename() );
		eolOnlyCheck.setValue( settings.getEolOnly() );
		refreshInBackgroundCheck.setValue( settings.getRefreshInBackground() );
	}


	/**
	 * Unlike the background-commands page, the dependent rename options are saved unconditionally,
	 * even when rename detection is unchecked.
	 */
	public void saveSettings( CommandSettings settings )
	{
		settings.setRenameDetect( renameDetectCheck.getValue() );
		settings.setUntrackedRename( untrackedRenameCheck.getValue() );
		settings.setSlowRename( slowRenameCheck.getValue() );
		settings.setEolOnly( eolOnlyCheck.getValue() );
		settings.setRefreshInBackground( refreshInBackgroundCheck.getValue() );
	}
}
