/*
 * Warning that RefreshPerformanceChecker shows when the Git executable itself is not on a local
 * disk. writeMessage writes the path through appendPathText, a fixed recommendation, and then the
 * base class's links, hints and footer. Both execute and configureOptions only call setOptions(1).
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class GitInstallationNotLocalWarning extends Warning
{
	/**
	 * Path of the Git executable file that was found to be non-local.
	 */
	final Path warnedPath;
	final RefreshPerformanceChecker owner;

	GitInstallationNotLocalWarning (final RefreshPerformanceChecker owner,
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
		builder.text ("Your Git installation is located at ");
		RefreshPerformanceChecker.appendPathText (this.warnedPath, builder);
		builder.text (" which is not stored on a local disk. This ");
		builder.emphasize ("may");
		builder.text (" result in refresh performance problems.");
		builder.newLines (2);
		builder.text ("It's recommend to use a Git installation which is located on a local disk.");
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
