/*
 * Drop operation that, when run, builds a CommitJob for the given repository. It takes the branch
 * and the options, after requireResolution(true), from the GerritJobContext it was created with.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class GerritCommitJob extends AbstractDropOperation {

    final DropHandler factory;
    final GerritJobContext provider;

    GerritCommitJob(DropHandler factory, String label, String description,
                    RepoKey repository, RepoEnvironment environment,
                    GerritJobContext provider) {
        super(label, description, repository, environment);
        this.factory = factory;
        this.provider = provider;
    }

    @Override
    @NotNull
    protected AbortStep createJob(@NotNull RepoKey repository,
                                  @NotNull UiContext uiContext) {
        return new CommitJob(repository,
                this.provider.getOptions().requireResolution(true),
                this.provider.getRepository());
    }

}
