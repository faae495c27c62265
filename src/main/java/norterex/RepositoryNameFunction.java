/*
 * Labels a repository config with the display string of its path; RepositoryPool uses it to sort
 * open repositories for logging.
 */
package norterex;

class RepositoryNameFunction extends LabelFunction {
	final RepositoryPool pool;
	
	RepositoryNameFunction (RepositoryPool pool) {
		this.pool = pool;
	}

	protected String getDisplayName (final RepoConfig repo) {
		return PathUtils.toDisplayString(repo.getPath());
	}

	@Override
	protected String getLabel (final Object repo) {
		return getDisplayName((RepoConfig)repo);
	}
}
