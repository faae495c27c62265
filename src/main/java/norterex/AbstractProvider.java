package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A hosting provider whose pull (merge) requests are refreshed for the repositories on its servers.
 */
public abstract class AbstractProvider {
    protected final ConnectionSettings settings;

    protected AbstractProvider(@NotNull ConnectionSettings settings) {
        this.settings = settings;
    }

    @NotNull
    public abstract RepositoryFormat getRepositoryFormat();

    /**
     * @param interactive      whether errors are shown and the user may be asked
     * @param repositoryFilter the repositories to refresh, or null for all
     */
    @NotNull
    public abstract RefreshTask createRefresher(@NotNull ApiSession session, boolean interactive, @Nullable Set repositoryFilter, ClientEnvironmentFactory clientEnvironmentFactory, Options listener, ConnectionSettings settings, UiContext ui);

    /** @return whether an account of this provider serves a remote of the session's repository */
    public abstract boolean hasConfiguration(@NotNull ApiSession session, @NotNull ConnectionSettings settings);

    /** @return whether the refs are of a repository this provider may serve */
    public abstract boolean acceptsResource(@NotNull RepoRefs refs);

    @NotNull
    public abstract Settings2 getSettings();
}
