package norterex;

import org.jetbrains.annotations.NotNull;

/** Knows whether the remotes of a repository can be accessed without asking the user for a password. */
@FunctionalInterface
public interface PasswordProvider {
    boolean canAuthenticate(@NotNull RepoRef2 repository);
}
