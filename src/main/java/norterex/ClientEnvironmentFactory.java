package norterex;

import org.jetbrains.annotations.NotNull;

/** Opens the environment for working on one repository; the caller closes it. */
public interface ClientEnvironmentFactory {
    @NotNull
    RepoContext4 createClientEnvironment(@NotNull RepoKey repo);
}
