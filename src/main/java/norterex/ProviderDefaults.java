package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Tells which repositories may be on GitLab: those with a remote on a server.
 */
public final class ProviderDefaults {
    public static final Settings2 defaultConfigs = new Settings2("gitlab");

    private ProviderDefaults() {
    }

    /** @return whether the repository has a remote on a server (whether an account serves it, the account decides) */
    public static boolean matches(@NotNull RepoRefs refs) {
        for (RefInfo remote : refs.getRefInfos()) {
            if (!remote.getHost().isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
