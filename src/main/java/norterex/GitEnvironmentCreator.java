/*
 * Builds one environment per repository. It opens the repository's config through the provider,
 * creates a new factory and its globals, and puts these together with the shared process runner
 * into a GitClientEnvironment.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/** Opens repositories through the provider (the repository pool) for work with the git executable of the runner. */
public final class GitEnvironmentCreator implements ClientEnvironmentCreator {
    private final GitProcessRunner runner;
    private final RepositoryProvider repositories;

    public GitEnvironmentCreator(@NotNull GitProcessRunner runner, @NotNull RepositoryProvider repositories) {
        this.runner = runner;
        this.repositories = repositories;
    }

    @Override
    public @NotNull ClientGlobals createGlobals(boolean shared, @NotNull UiContext options) {
        return new ClientGlobals();
    }

    @Override
    public @NotNull RepoContext4 createEnvironment(@NotNull RepoKey repo, int priority, boolean shared, @NotNull UiContext options) {
        // A keyed provider opens the repository by path with the given priority. Any other
        // provider opens by path alone, and the priority goes unused.
        final RepoConfig config = repositories instanceof KeyedRepositoryProvider
                ? ((KeyedRepositoryProvider)repositories).openKeyed(repo.getPath(), priority)
                : repositories.open(repo.getPath());
        // Each environment gets its own factory, which holds this creator, the shared flag and the
        // options; its globals come from that factory.
        final SharedClientEnvironmentFactory factory = new SharedClientEnvironmentFactory(this, shared, options);
        return new GitClientEnvironment(repo, config, runner, factory, factory.createClientEnvironmentGlobals());
    }
}
