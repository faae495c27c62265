package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A submodule as .gitmodules declares it (submodule.&lt;name&gt;.path/url), with the URL the repository's config gives it once initialized. */
public final class GitSubmodule {

    private final String name;
    private final Range path;
    private final String url;
    private final String defaultUrl;

    public GitSubmodule(@NotNull String name, @NotNull Range path, @Nullable String url, @Nullable String defaultUrl) {
        this.name = name;
        this.path = path;
        this.url = url;
        this.defaultUrl = defaultUrl;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public Range getPath() {
        return path;
    }

    /** The URL in the repository's config (submodule.&lt;name&gt;.url), null while the submodule is not initialized. */
    @Nullable
    public String getUrl() {
        return url;
    }

    /** The URL .gitmodules declares. */
    @Nullable
    public String getDefaultUrl() {
        return defaultUrl;
    }
}
