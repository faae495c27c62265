/*
 * Stores a RepoLocation in a ConfigStore under a type and name as a url key and an optional
 * rewriteRoot key, and rebuilds it from those keys.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RepoLocationCodec implements LocationInfoCodec {
    @Override
    public boolean accepts(@NotNull LocationInfo info) {
        return info instanceof RepoLocation;
    }

    @Override
    @Nullable
    public LocationInfo read(@NotNull Repository2 repository2, @NotNull ConfigStore config, @NotNull String type, @Nullable String name) {
        String urlStr = config.get(type, name, "url");
        // Without a url key the entry counts as absent, and no location is returned.
        if (urlStr == null) return null;
        String rewriteRootStr = config.get(type, name, "rewriteRoot");
        PathUtil rewriteRoot;
        PathUtil url = PathUtil.of(urlStr);
        rewriteRoot = rewriteRootStr != null? PathUtil.of(rewriteRootStr) : null;
        return new RepoLocation(url, rewriteRoot);
    }

    @Override
    public void write(@NotNull Repository2 repository2, @NotNull ConfigStore config, @NotNull String type, @Nullable String name, @NotNull LocationInfo info) {
        config.set(type, name, "url", info.getUrl().toString());

        final PathUtil rewriteRoot = info.getRewriteRoot();
        if (rewriteRoot != null) {
            config.set(type, name, "rewriteRoot", rewriteRoot.toString());
        }
        else {
            config.unset(type, name, "rewriteRoot");
        }
    }
}
