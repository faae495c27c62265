/*
 * Registers GitHub as a repository provider by handing each request to a GitHub-specific helper.
 * The format and settings come from shared constants. Configuration checks go to ApiClientFactory,
 * resource matching goes to GitHubRepositoryMatcher, and refreshing goes to a new
 * GithubProjectRefresher.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class GitHubSupport extends AbstractProvider {

	public GitHubSupport(@NotNull ConnectionSettings options) {
		super(options);
	}

	@Override
	public RepositoryFormat getRepositoryFormat() {
		return GitHubTerms.terms;
	}

	@Override
	@NotNull
	public RefreshTask createRefresher(
		@NotNull ApiSession session,
		boolean strictMode,
		Set repositoryFilter,
		ClientEnvironmentFactory monitor,
		Options appOptions,
		ConnectionSettings options,
		UiContext context)
	{
		// The monitor argument is not forwarded, and appOptions moves to second position in the
		// refresher's constructor.
		return new GithubProjectRefresher(session, appOptions, strictMode, repositoryFilter, options, context);
	}

	@Override
	public boolean hasConfiguration(@NotNull ApiSession session, @NotNull ConnectionSettings options) {
		return ApiClientFactory.hasConfiguration(session, options);
	}

	@Override
	public boolean acceptsResource(@NotNull RepoRefs repoRefs) {
		return GitHubRepositoryMatcher.matchesResource(repoRefs);
	}

	@Override
	public Settings2 getSettings() {
		return GitHubRepositoryMatcher.SETTINGS;
	}

}
