/*
 * Warning that RefreshPerformanceChecker shows when the Git home directory holding .gitconfig is
 * not on a local disk. writeMessage builds the text around the path, and then the base class's
 * links, hints and footer are appended in that order. Both execute and configureOptions only call
 * setOptions(1).
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class GitConfigNotLocalWarning extends Warning
{
	/**
	 * Directory shown in the message; the checker passes either executable.home or the Git
	 * executable's home directory.
	 */
	final Path warnedPath;
	final RefreshPerformanceChecker owner;

	GitConfigNotLocalWarning (final RefreshPerformanceChecker owner,
							  final String key,
							  final String title,
							  final String headerText,
							  final Severity severity,
							  final WarningAction defaultAction,
							  final boolean requireConfirmation,
							  final Settings settings,
							  final Path path)
	{
		super (key, title, headerText, severity, defaultAction, requireConfirmation, settings);
		this.owner = owner;
		this.warnedPath = path;
	}

	@Override
	public void writeMessage (@NotNull final DescriptionBuilder builder)
	{
		builder.text ("Your .gitconfig file is located at ");
		// The path is shown emphasized and in alias-resolved display form, the same as in the
		// checker's other warnings.
		RefreshPerformanceChecker.appendPathText (this.warnedPath, builder);
		builder.text (" which is not stored on local disk. This ");
		builder.emphasize ("may");
		builder.text (" result in refresh performance problems.");
		builder.newLines (2);
		builder.text ("It's recommended to change the config file location to a local directory, either by setting environment variable HOME or -- if not possible -- by specifying a local home-directory using system property 'executable.home' (to be configured in the Preferences).");
		builder.newLines (2);
		writeLinks (builder);
		writeHints (builder);
		writeFooter (builder);
	}

	@Override
	protected void configureOptions ()
	{
		setOptions (1);
	}

	@Override
	public void execute ()
	{
		configureOptions ();
	}
}
