package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Tells which repositories may be on GitHub: those with a remote on a server.
 */
public final class GitHubRepositoryMatcher {
    public static final Settings2 SETTINGS = new Settings2("github");

    private GitHubRepositoryMatcher() {
    }

    /** @return whether the repository has a remote on a server (whether an account serves it, the account decides) */
    public static boolean matchesResource(@NotNull RepoRefs refs) {
        for (RefInfo remote : refs.getRefInfos()) {
            if (!remote.getHost().isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
