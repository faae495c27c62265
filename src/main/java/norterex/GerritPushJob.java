/*
 * Drop operation that, when run, builds a PushJob for the given repository and the context's
 * branch. It passes two fixed true flags and the context object taken from the DropHandler it
 * holds.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class GerritPushJob extends AbstractDropOperation {

    final DropHandler factory;
    final GerritJobContext provider;

    GerritPushJob(DropHandler factory, String label, String description,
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
        return new PushJob(repository,
                this.provider.getRepository(),
                true,
                true, this.factory.context);
    }

}
