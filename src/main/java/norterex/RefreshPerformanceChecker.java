/*
 * Checks whether repositories, the Git home directory and the Git installation sit on a local
 * disk, and shows a warning for each one that does not. checkRepository is meant to be called per
 * repository. Each repository path is examined once, and at most one repository warning appears
 * per checker. The home and installation checks run only on the first call.
 */
package norterex;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class RefreshPerformanceChecker
{
	private final GitExecutableProvider environment;
	private final Settings settings;

	/**
	 * Every repository path already examined, local or not, so repeated calls for the same path do
	 * nothing.
	 */
	private final Set checkedPaths;

	private boolean warnedRepository;
	private boolean checkedGitHome;
	private boolean checkedGitInstallation;

	public RefreshPerformanceChecker (@NotNull final GitExecutableProvider environment, @NotNull final Settings settings)
	{
		this.checkedPaths = new HashSet();

		this.environment = environment;
		this.settings = settings;
	}

	public void checkRepository (final Path path)
	{
		warnIfRepositoryNotLocal (path);
		checkGitHome ();
		checkGitInstallation ();
	}

	private void warnIfRepositoryNotLocal (final Path path)
	{
		// A duplicate path makes add return false, which ends the check early.
		if (!checkedPaths.add (path))
			return;
		if (LocalPaths.isLocal (path) || warnedRepository)
			return;

		// Set before showing, so later non-local repositories are silently skipped.
		warnedRepository = true;
	
		new RepositoryNotLocalWarning (this, "refresh-performance-repository-not-local", null, "Possible refresh performance problem", Severity.WARNING, null, true, this.settings, path).show ();
	}

	private void checkGitHome ()
	{
		if (checkedGitHome)
			return;
		// Marked done before the lookup, so the home check is not repeated even if reading the
		// executable info throws.
		checkedGitHome = true;
		final GitExecutableInfo info = this.environment.getGitExecutable ().getInfo ();
		// A configured executable.home takes precedence over the home directory reported by the
		// Git executable.
		final Path path = RepoLocator.executableHome != null ? Paths.get (RepoLocator.executableHome) : info.getHomeDir ().toPath ();
		if (!LocalPaths.isLocal (path)) {
			new GitConfigNotLocalWarning (this, "refresh-performance-git-home-not-local", null, "Possible refresh performance problem", Severity.WARNING, null, true, this.settings, path).show ();
		}
	}

	private void checkGitInstallation ()
	{
		if (checkedGitInstallation)
			return;
		checkedGitInstallation = true;
		final File file = this.environment.getGitExecutable ().getInfo ().getPath ();
		// When the executable info has no path, the installation check is skipped and does not
		// warn.
		final Path path = file != null ? file.toPath () : null;
		if (path != null && !LocalPaths.isLocal (path))
			new GitInstallationNotLocalWarning (this, "refresh-performance-git-installation-not-local", null, "Possible refresh performance problem", Severity.WARNING, null, true, this.settings, path).show ();
	}

	/**
	 * Emphasizes the path in display form after alias resolution; all three warnings use this for
	 * their path.
	 */
	static void appendPathText (final Path path, final DescriptionBuilder builder)
	{
		builder.emphasize (PathAliases.get ().resolve (PathUtils.toDisplayString (path)));
	}
}
