/*
 * Bundles a repository's configuration, locator and status options, plus a rename-support view
 * built once from the locator's root. getRepository calls checkOpen before it hands out the
 * config.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RepositoryContext {
	private final RepoConfig repository;
	private final RepoLocator location;
	private final StatusOptions options;
	private final RenameSupport view;

	public RepositoryContext (@NotNull final RepoConfig repository, @NotNull final RepoLocator location, @NotNull final StatusOptions options) {
		this.repository = repository;
		this.location = location;
		this.options = options;
		this.view = new CachingRenameSupport(RepoLocator.getRoot(location));
	}
	
	public @NotNull RenameSupport getView () {
		final RenameSupport view = this.view;
		return view;
	}

	public @NotNull RepoConfig getRepository () {
		this.repository.checkOpen();
		final RepoConfig repo = this.repository;
		return repo;
	}

	public @NotNull RepoLocator getLocation () {
		final RepoLocator location = this.location;
		return location;
	}

	public @NotNull StatusOptions getOptions () {
		final StatusOptions options = this.options;
		return options;
	}

	public boolean needsVersionCheck () throws AuthException,StorageException {
		if (!this.location.isGitConfigured()) {
			return true;
		}
	
		final String gitVersion = this.location.getGitVersion();
		// Without git configured the check is always wanted. Otherwise a null version yields
		// false, as does a version older than 1.7.2, while 1.7.2 or later yields true.
		return gitVersion != null && !CachedVersionProbe.isOlderThan(gitVersion, "1.7.2");
	}
}
