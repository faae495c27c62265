/*
 * Immutable LocationInfo holding a repository URL and an optional rewrite root. It never supplies
 * an override and always reports itself valid.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepoLocation implements LocationInfo {
    private final PathUtil url;
    private final PathUtil rewriteRoot;

    /**
     * rewriteRoot may be null, and getRewriteRoot passes that through unchanged.
     */
    public RepoLocation(@NotNull PathUtil url, @Nullable PathUtil rewriteRoot) {
        this.url = url;
        this.rewriteRoot = rewriteRoot;
    }

    @Override
    @NotNull
    public PathUtil getUrl() {
        PathUtil url = this.url;
        return url;
    }

    @Override
    @Nullable
    public PathUtil getRewriteRoot() {
        return rewriteRoot;
    }

    @Override
    @Nullable
    public PathUtil getOverride() {
        return null;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
