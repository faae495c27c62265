/*
 * Rewrites the svn submodules configuration of the root repository. It either appends a new
 * submodule entry or rebuilds every entry whose name or path matches the target. configure lists
 * the current submodules with status checking, builds a fresh SvnSubmodulesConfig from all
 * existing head entries plus the new or updated ones, and saves it at the work tree root only when
 * a config was produced. To update an entry, it opens the submodule repository and scans its svn
 * remotes through a ReconfigureCallback that calls back into fillRepository; if the scan reports
 * no detached branch, it falls back to the repository's single svn remote. The setters must run
 * before configure, and reset clears the target, adding flag and name but not url or path.
 */
package norterex;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SvnSubmoduleReconfigurer extends SubmoduleConfigurator
{

	/**
	 * At most one of targetName and targetPath is non-null, because each setter clears the other;
	 * checkState asserts this.
	 */
	private String targetName;

	private String targetPath;

	private String url;

	/**
	 * Chooses between appending a new entry and updating matching ones, and in fillRepository it
	 * takes precedence over the submodule state when tracking is chosen.
	 */
	private boolean adding;

	private String name;

	private String path;

	/**
	 * Created lazily by getSettings the first time a tracking setting is built, then reused.
	 */
	private SubmoduleSettings settingsCache;

	// constructors . . .

	/**
	 * @param repo the repository whose submodules are configured
	 */
	public SvnSubmoduleReconfigurer(final GitRepository repo)
	{
		super(repo);
	}

	@Override
	protected void configure(final CommandProgress progress)
	{
		// Status checking is switched on so that each entry carries the state that computeState
		// acts on.
		final List submodules = loadSubmodules(progress);
		final SvnSubmodulesConfig metaprojectContent = reconfigure(submodules);
		// A null result means update mode matched no submodule, and in that case nothing is
		// written.
		if (metaprojectContent != null)
			saveConfig(metaprojectContent);
	}

	@Override
	protected void checkState()
	{
		Debug.assertTrue(targetName == null || targetPath == null);
	}

	@Override
	protected void reset()
	{
		setTargetName((String) null);
		setAdding(false);
		setName(null);
	}

	// public . . .

	/**
	 * Marks to reconfigure the submodule with the provided name and clears the target path.
	 *
	 * @param name the name of the submodule to reconfigure
	 */
	public void setTargetName(final String name)
	{
		targetName = name;
		targetPath = null;
	}

	/**
	 * Marks to reconfigure the submodule located in the directory with the provided relative path and clears the
	 * target name.
	 * @param path the <em>relative<em> path of the directory containing the submodule to reconfigure
	 */
	public void setTargetPath(final String path)
	{
		targetPath = path;
		targetName = null;
	}

	/**
	 * Sets the new url for the submodule.
	 *
	 * @param url the new url for the submodule
	 */
	public void setUrl(final String url)
	{
		this.url = url;
	}

	/**
	 * @param adding if <code>true</code> then the configuration section for a new submodule is added
	 */
	public void setAdding(final boolean adding)
	{
		this.adding = adding;
	}


	/**
	 * Sets the name of the submodule.
	 * @param name a submodule name
	 */
	public void setName(final String name)
	{
		this.name = name;
	}

	/**
	 * Sets the location of the submodule.
	 *
	 * @param path the <em>relative<em> path of the submodule
	 */
	public void setPath(final String path)
	{
		this.path = path;
	}

	// private . . .

	@Nullable
	private SvnSubmodulesConfig reconfigure(@NotNull final List submodules)
	{
		final SvnSubmodulesConfig metaprojectContent;
		if (adding)
			metaprojectContent = addSubmodules(submodules);
		else
			metaprojectContent = reconfigureSubmodules(submodules);
		return metaprojectContent;
	}

	private void saveConfig(@NotNull final SvnSubmodulesConfig metaprojectContent)
	{
		metaprojectContent.save(rootRepository.getWorkTree().getRootDir(), rootRepository);
	}

	@NotNull
	private List loadSubmodules(@NotNull final CommandProgress progress)
	{
		final SubmoduleStatusCollector lister = createLister(progress);
		return lister.run().getEntries();
	}

	@NotNull
	private SubmoduleStatusCollector createLister(@NotNull final CommandProgress progress)
	{
		final SubmoduleStatusCollector lister = new SubmoduleStatusCollector(rootRepository);
		lister.setCheckStatus(true);
		lister.setProgress(progress);
		return lister;
	}

	@NotNull
	private SvnSubmodulesConfig addSubmodules(@NotNull final List submodules)
	{
		// Either a name match or a path match counts; for example, adding name "lib" at a new path
		// still throws if an existing entry is named "lib".
		checkNoDuplicate(submodules, name, path);
		// UNKNOWN is only passed through to the scan callback; because adding is true,
		// fillRepository ignores the state and uses settings-based tracking.
		return buildConfig(submodules, createSubmoduleInfo(SubmoduleState.UNKNOWN));
	}

	@NotNull
	private SvnSubmodulesConfig buildConfig(@NotNull final List submodules, @NotNull final SvnSubmodule newEntry)
	{
		final SvnSubmodulesConfig config = new SvnSubmodulesConfig();
		// Existing entries are copied unchanged, and the new entry is appended last.
		for (final SubmoduleEntry submodule : (List<SubmoduleEntry>) submodules)
			config.add(submodule.getHead());
		config.add(newEntry);
		return config;
	}

	@NotNull
	private SvnSubmodule createSubmoduleInfo(final SubmoduleState status)
	{
		final SvnSubmoduleBuilder builder = SvnSubmoduleBuilder.create();

		if (url != null)
			builder.setUrl(url);
		if (path != null)
			builder.setPath(path);
		if (name != null)
			builder.setName(name);

		return configureRepository(builder, status, name, path);
	}

	@Nullable
	private SvnSubmodulesConfig reconfigureSubmodules(@NotNull final List submodules)
	{
		final SvnSubmodulesConfig config = new SvnSubmodulesConfig();
		boolean hasAdded = false;
		// Every matching entry is rebuilt, not only the first; all other entries keep their
		// current head configuration.
		for (final SubmoduleEntry submodule : (List<SubmoduleEntry>) submodules)
		{
			if (matches(submodule, targetName, targetPath))
			{
				hasAdded = true;
				final SvnSubmodule describedSubmodule = describeSubmodule(submodule);
				config.add(describedSubmodule);
			}
			else
			{
				config.add(submodule.getHead());
			}
		}
		// A null return tells configure to skip saving, so the config file is left untouched.
		if (!hasAdded)
		{
			Debug.getLogger().info("Couldn't find a submodule to reconfigure");
			return null;
		}
		return config;
	}

	private SvnSubmodule describeSubmodule(@NotNull final SubmoduleEntry submodule)
	{
		final SvnSubmodule oldEntry = submodule.getHead();
		// Starts from the existing entry and overlays only the url, name and path that were set to
		// non-null values.
		final SvnSubmoduleBuilder updater = fillConfig(SvnSubmoduleBuilder.from(oldEntry));
		// Passes the old name and path, so the submodule repository is opened at its current
		// location even when a new path is being set.
		computeState(submodule.getStatus(), updater, oldEntry.getName(), oldEntry.getPath());
		return updater.build();
	}

	private SvnSubmoduleBuilder fillConfig(@NotNull final SvnSubmoduleBuilder updater)
	{
		if (name != null)
			updater.setName(name);
		if (url != null)
			updater.setUrl(url);
		if (path != null)
			updater.setPath(path);
		return updater;
	}

	@SneakyThrows
	private SvnSubmoduleBuilder computeState(@NotNull final SubmoduleState state,
		@NotNull final SvnSubmoduleBuilder oldUpdater, final String name, final String path)
	{
		boolean urlMismatch = false;
		switch (state)
		{
			// OK keeps the builder exactly as fillConfig left it; only SWITCHED and URL_MISMATCH
			// trigger a rescan of the repository.
			case OK:
				break;
			case SWITCHED:
			case URL_MISMATCH:
				urlMismatch = true;
				break;
			case NOT_INITIALIZED:
				throw new GitCommandException(
					"Cannot update svn submodule \"" + name + "\": it is not initialized");
			case NO_HEAD:
				throw new GitCommandException(
					"Cannot update svn submodule \"" + name + "\": it has no HEAD commit");
			case UNKNOWN:
				Debug.fail("Status type " + state + " is not supported yet in svn submodule reconfiguration");
			default:
				Debug.fail("Unknown status type " + state + " of svn submodule \"" + name + "\"");
		}
		if (urlMismatch)
		{
			Debug.getLogger().info("Altering svn submodule \"" + name + "\" configuration");
			// configureRepository changes oldUpdater in place; the entry it builds is discarded
			// here, and describeSubmodule builds again from the same builder.
			configureRepository(oldUpdater, state, name, path);
		}
		return oldUpdater;
	}

	@SneakyThrows
	@NotNull
	private SvnSubmodule configureRepository(@NotNull final SvnSubmoduleBuilder oldUpdater,
		final SubmoduleState state, final String name, final String path)
	{
		// The relative path is resolved against the root work tree, and a null File stops the
		// update with an error.
		final File repoRoot = rootRepository.getWorkTree().toFile(rootRepository.getPathFactory().createRelativePath(path));
		if (repoRoot == null)
			throw new GitCommandException("Attempting to access to " + path + ", not updating such submodule");

		// The opened repository is disposed in the finally block, so it is released even when the
		// scan or fillRepository throws.
		final GitRepository submodule = GitRepository.open(repoRoot, null, rootRepository.getContext());
		try
		{
			// set by the handler once it has filled in the remote information
			final boolean[] isRemoteManaged = {false};
			final SvnRemoteScanner updateCommand = new SvnRemoteScanner(submodule);
			updateCommand.setResolveBranches(true);
			updateCommand.setFetch(false);
			updateCommand.setHandler(new ReconfigureCallback(this, oldUpdater, state, name, submodule, isRemoteManaged));
			updateCommand.run(CommandProgress.NONE);
			// When no scan report carried a detached branch, the remote details come from the
			// repository's own svn configuration instead.
			if (!isRemoteManaged[0])
				addRemote(oldUpdater, name, submodule);

			return oldUpdater.build();
		}
		finally
		{
			submodule.dispose();
		}
	}

	private void addRemote(final SvnSubmoduleBuilder updaterBuilder,
		final String submoduleName, final GitRepository repository)
		throws GitCommandException
	{
		final Collection remotes = repository.getSvnConfig().getRemotes();
		// Exactly one svn remote is required; with zero or two, the message reports that count.
		if (remotes.size() != 1)
			throw new GitCommandException("Cannot add repository at " + repository.getWorkTree().getPathString()
				+ " as a submodule: its has " + remotes.size() + " svn remotes");
		final Iterator iterator = remotes.iterator();
		Debug.assertTrue(iterator.hasNext());
		final SvnRemote remote = (SvnRemote) iterator.next();
		// Passes NO_HEAD, offset 0 and revision -1 with the trunk branch: an offset of 0 clears
		// the local-commits check, and NO_HEAD selects settings-based tracking.
		fillRepository(updaterBuilder, SubmoduleState.NO_HEAD, remote.getUrl(), 0, remote.getLayout().getTrunkBranch(),
			-1, submoduleName, repository);
	}

	@SneakyThrows
	final void fillRepository(@NotNull final SvnSubmoduleBuilder oldUpdater, final SubmoduleState state,
		@NotNull final SvnUrl url, final long localCommits, @Nullable final GitBranch detachedBranch,
		final long detachedRevision, final String name, @NotNull final GitRepository repository)
	{
		// Any non-zero pushed offset is rejected; for example, an offset of 2 reports unpushed
		// local commits.
		if (localCommits != 0)
			throw new GitCommandException(
				"Cannot update svn submodules configuration file: svn submodule \"" + name +
					"\" has unpushed local commits");
		if (detachedBranch == null)
			throw new GitCommandException("Bad HEAD commit of the svn submodule \"" + name
				+ "\": git branch " + detachedBranch
				+ " contradict the repository layout");

		// The remote found here provides both the layout and the repository root used for
		// tracking.
		final SvnRemote remote = findRemote(repository, url);
		final SvnLayout newIgnores = remote.getLayout();

		oldUpdater.setRevision(detachedRevision);
		// For a detached repository, the branch stored in its config for this URL replaces the
		// branch from the scan.
		final GitBranch revisionBranch = findBranch(repository, url, detachedBranch);
		oldUpdater.setSvnUrl(url);
		oldUpdater.setLayout(newIgnores);
		oldUpdater.setBranch(revisionBranch);

		// Adding, SWITCHED and NO_HEAD get tracking built from the settings' tracking options,
		// while URL_MISMATCH gets a tracking value holding only the repository root.
		if (adding)
			oldUpdater.setTracking(createTrackingSetting(remote));
		else if (state == SubmoduleState.URL_MISMATCH)
			oldUpdater.setTracking(createUrlSetting(remote));
		else
		{
			Debug.assertTrue(state == SubmoduleState.SWITCHED || state == SubmoduleState.NO_HEAD);
			oldUpdater.setTracking(createTrackingSetting(remote));
		}
	}

	@NotNull
	private SvnRemote findRemote(@NotNull final GitRepository repo, @NotNull final SvnUrl url)
	{
		// A detached repository gets a new remote built from its config under the fixed name
		// "backup-remote" instead of a lookup by URL.
		if (repo.isDetached())
			return new SvnRemote(repo, url, repo.getConfig(), "backup-remote");
		else
		{
			final SvnRemote remote = repo.getSvnConfig().getRemote(url);
			return remote;
		}
	}

	@NotNull
	private GitBranch findBranch(final GitRepository repo,
		final SvnUrl url, final GitBranch defaultBranch)
		throws GitConfigException
	{
		if (repo.isDetached())
		{
			final GitBranch detachedBranch = repo.getConfig().getDetachedBranch(url);
			// A detached repository with no branch recorded for the URL throws GitConfigException
			// instead of falling back to the scanned branch.
			if (detachedBranch == null)
				throw new GitConfigException("Incorrect detached state of the repsoritory at \"" + repo.getWorkTree().getPathString() + "\": no detachedBranch is specified in the config");
			return detachedBranch;
		}
		else
		{
			return defaultBranch;
		}
	}

	@NotNull
	private SvnTracking createTrackingSetting(@NotNull final SvnRemote remote)
	{
		final TrackingOptions pathUtil = getSettings().getTrackingOptions();
		final SvnTracking value = SvnTracking.create(remote.getRepositoryRoot(), pathUtil);
		return value;
	}

	@NotNull
	private SvnTracking createUrlSetting(@NotNull final SvnRemote remote)
	{
		return new SvnTracking(remote.getRepositoryRoot());
	}

	@NotNull
	private SubmoduleSettings getSettings()
	{
		// One SubmoduleSettings instance, created with the flag true, serves every entry handled
		// by this reconfigurer.
		if (settingsCache == null)
			settingsCache = new SubmoduleSettings(rootRepository, true);
		return settingsCache;
	}

	// static private . . .

	@SneakyThrows
	private static void checkNoDuplicate(@NotNull final List submodules,
		@Nullable final String name, @Nullable final String path)
	{
		if (hasDuplicate(submodules, name, path))
			throw new GitCommandException(
				"Cannot create an svn submodule : a submodule with such name or path already exists");
	}

	private static boolean hasDuplicate(@NotNull final List submodules, @Nullable final String name, @Nullable final String path)
	{
		return findDuplicate(submodules, name, path) != null;
	}

	@Nullable
	private static SubmoduleEntry findDuplicate(@NotNull final List submodules, @Nullable final String name, @Nullable final String path)
	{
		for (final SubmoduleEntry submodule : (List<SubmoduleEntry>) submodules)
		{
			if (matches(submodule, name, path))
				return submodule;
		}
		return null;
	}

	private static boolean matches(@NotNull final SubmoduleEntry submodule, @Nullable final String name, @Nullable final String path)
	{
		final SvnSubmodule entry = submodule.getHead();
		// A null name or path never matches; because && binds tighter than ||, this is a match on
		// name or a match on path.
		return name != null && name.equals(entry.getName()) ||
			path != null && path.equals(entry.getPath());
	}

}
