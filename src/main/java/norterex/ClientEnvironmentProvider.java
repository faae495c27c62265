package norterex;

import org.jetbrains.annotations.NotNull;

/** A ClientEnvironmentFactory that also takes a priority for the environment's work. */
public interface ClientEnvironmentProvider extends ClientEnvironmentFactory {
    @NotNull
    RepoContext4 createClientEnvironment(@NotNull RepoKey repo, int priority);
}
