/*
 * Plugs GitLab merge-request refreshing into the provider framework: it reports the GitLab
 * repository format, creates a MergeRequestRefresher for a project, and delegates configuration
 * checks and resource matching to ClientFactory and ProviderDefaults.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class GitLabMergeRequestRefreshProvider extends AbstractProvider {
  public GitLabMergeRequestRefreshProvider(@NotNull ConnectionSettings settings) {
    super(settings);
  }

  @Override
  public RepositoryFormat getRepositoryFormat() {
    return GitLabMergeRequestNames.gitLabNames;
  }

  @Override
  @NotNull
  public RefreshTask createRefresher(@NotNull ApiSession projectSession, boolean interactive, Set accounts, ClientEnvironmentFactory notifier, Options listener, ConnectionSettings context, UiContext monitor) {
    // The interactive flag becomes the refresher's showErrors, which decides whether error dialogs
    // may appear.
    return new MergeRequestRefresher(projectSession, listener, interactive, accounts, context, monitor);
  }

  @Override
  public boolean hasConfiguration(@NotNull ApiSession commitStore, @NotNull ConnectionSettings conn) {
    return ClientFactory.isSupported(commitStore, conn);
  }

  @Override
  public boolean acceptsResource(@NotNull RepoRefs refs) {
    return ProviderDefaults.matches(refs);
  }

  @Override
  public Settings2 getSettings() {
    return ProviderDefaults.defaultConfigs;
  }
}
