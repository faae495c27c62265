/*
 * Warning that RefreshPerformanceChecker shows for the first repository it finds outside local
 * disks. writeMessage names that path through appendPathText, strongly recommends moving all
 * repositories, and then appends the base class's links, hints and footer. Both execute and
 * configureOptions only call setOptions(1).
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class RepositoryNotLocalWarning extends Warning
{
	/**
	 * The first non-local repository path the checker found; other non-local repositories are not
	 * listed.
	 */
	final Path warnedPath;
	final RefreshPerformanceChecker owner;

	RepositoryNotLocalWarning (final RefreshPerformanceChecker owner,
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
		builder.text ("At least one of your repositories (");
		RefreshPerformanceChecker.appendPathText (this.warnedPath, builder);
		builder.text (") is not located on a local disk. This ");
		builder.emphasize ("usually");
		builder.text (" results in refresh performance problems.");
		builder.newLines (2);
		builder.text ("It's ");
		builder.emphasize ("strongly");
		builder.text (" recommended to move all your repositories to a local disk.");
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
