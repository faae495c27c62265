/*
 * Wraps a URL string with value equality. The two-argument of appends a relative path to a base,
 * adding a slash between them only when the base lacks one.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An absolute URL to which relative paths (with an optional query) are added.
 */
public final class UrlBuilder {
    private final String url;

    private UrlBuilder(@NotNull String url) {
        this.url = url;
    }

    @NotNull
    public static UrlBuilder of(@NotNull String url) {
        return new UrlBuilder(url);
    }

    @NotNull
    public static UrlBuilder of(@NotNull UrlBuilder base, @NotNull Range path) {
        // Base "api" with path "repos/1" gives "api/repos/1", and base "api/" gives the same.
        String prefix = base.url.endsWith("/") ? base.url : base.url + "/";
        return new UrlBuilder(prefix + path.getPath());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UrlBuilder && ((UrlBuilder) o).url.equals(this.url);
    }

    @Override
    public int hashCode() {
        return this.url.hashCode();
    }

    @Override
    public String toString() {
        return this.url;
    }
}
