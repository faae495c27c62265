// Stands in for the svngitkit SVN URL value (GsSvnUrl): an SVN repository URL without trailing slash.
package norterex;

import org.jetbrains.annotations.NotNull;

public final class SvnUrl {
    private final String url;

    private SvnUrl(@NotNull String url) {
        this.url = url;
    }

    @NotNull
    public static SvnUrl parse(@NotNull String url) {
        String u = url.trim();
        while (u.endsWith("/")) {
            u = u.substring(0, u.length() - 1);
        }
        return new SvnUrl(u);
    }

    @NotNull
    public SvnUrl append(@NotNull String path) {
        return path.isEmpty() ? this : parse(url + "/" + path.replaceAll("^/+", ""));
    }

    /** Whether {@code other} is this URL or lies below it. */
    public boolean contains(@NotNull SvnUrl other) {
        return other.url.equals(url) || other.url.startsWith(url + "/");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SvnUrl && ((SvnUrl) o).url.equals(url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }

    @Override
    public String toString() {
        return url;
    }
}
